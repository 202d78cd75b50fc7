package common.austinBeans;

import java.io.Serializable;

import common.context.AustinContext;

/** A version of a catalog chosen on a selection page: its id (999999999 the current one) and name. */
public class CatalogVersionBean implements Serializable
{
    private int id = 999999999;
    private String name;
    private String title;

    public CatalogVersionBean()
    {
    }

    public CatalogVersionBean(int id, String title, AustinContext ctx)
    {
        this.id = id;
        this.title = title;
    }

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

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
