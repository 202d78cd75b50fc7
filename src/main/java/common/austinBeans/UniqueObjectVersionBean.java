package common.austinBeans;

import java.io.Serializable;

/**
 * A version of an object with versions (a catalog or hierarchy) chosen on a selection page, kept
 * in the session basket: its id (999999999 the current one) and the text it was chosen by (null
 * before a choice).
 */
public class UniqueObjectVersionBean implements Serializable
{
    private int id = 999999999;
    private String name;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
