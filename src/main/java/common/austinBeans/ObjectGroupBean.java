package common.austinBeans;

import java.io.Serializable;

import common.gendb.GenSecObgObjectGroup;

/** The chosen access control group, kept in the session basket; before a choice, a group of id -1. */
public class ObjectGroupBean implements Serializable
{
    private GenSecObgObjectGroup bean = new GenSecObgObjectGroup();
    private String name;

    public GenSecObgObjectGroup getBean()
    {
        return bean;
    }

    public void setBean(GenSecObgObjectGroup bean)
    {
        this.bean = (bean == null) ? new GenSecObgObjectGroup() : bean;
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
