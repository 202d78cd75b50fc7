package common.austinBeans;

import java.io.Serializable;

import com.ibm.ccd.element.interfaces.IUnique;

/** An object with an id of its own (a catalog, a hierarchy, ...) that a page carries along. */
public class UniqueBean implements Serializable
{
    private transient Object bean;

    public UniqueBean(Object bean)
    {
        this.bean = bean;
    }

    public Object getBean()
    {
        return bean;
    }

    public void setBean(Object bean)
    {
        this.bean = bean;
    }

    /** The object's id, -1 without one. */
    public int getId()
    {
        return (bean instanceof IUnique) ? ((IUnique) bean).getId() : -1;
    }
}
