package common.austinBeans;

import java.io.Serializable;

/** A name with its value, kept in the session basket (a feed's character set: its label and its Java name). */
public class NameValuePairBean implements Serializable
{
    private String name;
    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
