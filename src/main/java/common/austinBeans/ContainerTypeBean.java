package common.austinBeans;

import java.io.Serializable;

import common.enum_.gen.ContainerTypeEnum;

/** The chosen kind of container (catalog or category tree) with its shown name, kept in the session basket. */
public class ContainerTypeBean implements Serializable
{
    private transient ContainerTypeEnum bean;
    private String name;

    public ContainerTypeEnum getBean()
    {
        return bean;
    }

    public void setBean(ContainerTypeEnum bean)
    {
        this.bean = bean;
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
