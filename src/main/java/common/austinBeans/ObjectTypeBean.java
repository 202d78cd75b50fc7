package common.austinBeans;

import java.io.Serializable;

import common.gendb.GenSecObtObjectType;

/** The chosen object type, kept in the session basket; before a choice, a type of id -1. */
public class ObjectTypeBean implements Serializable
{
    public static final int NONE = -1;

    private GenSecObtObjectType bean = new GenSecObtObjectType(NONE, "", "", "N");

    public GenSecObtObjectType getBean()
    {
        return bean;
    }

    public void setBean(GenSecObtObjectType bean)
    {
        this.bean = (bean == null) ? new GenSecObtObjectType(NONE, "", "", "N") : bean;
    }
}
