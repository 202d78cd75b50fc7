package common.austinBeans;

import java.io.Serializable;

/** Any object kept in the session basket (a catalog, a hierarchy, a query history...), with its name. */
public class ObjectBean implements Serializable
{
    private transient Object bean;
    private String name;

    public Object getBean()
    {
        return bean;
    }

    public void setBean(Object bean)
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
