package common.austinBeans;

import java.io.Serializable;

/**
 * A text kept in the session basket for a selection step: its value (name) and its type, which is
 * the step's label until a step stores something else there (SelectUserID keeps the chosen user's
 * id in it).
 */
public class StringBean implements Serializable
{
    private String name;
    private String type;

    public StringBean()
    {
    }

    public StringBean(String type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
