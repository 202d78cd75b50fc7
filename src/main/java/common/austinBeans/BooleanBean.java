package common.austinBeans;

/** A yes/no choice kept in the session basket: its name is "true" or "false" (null before a choice). */
public class BooleanBean extends StringBean
{
    public BooleanBean()
    {
    }

    public BooleanBean(String type)
    {
        super(type);
    }

    /** Whether the choice is yes. */
    public boolean getBooleanName()
    {
        return "true".equals(getName());
    }
}
