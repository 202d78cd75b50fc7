package common.austinBeans;

import java.io.Serializable;

import com.ibm.ccd.element.interfaces.ISpec;

/** A spec chosen on a selection page, kept in the session basket (or empty). */
public class SpecBean implements Serializable
{
    private ISpec bean;

    public SpecBean()
    {
    }

    public SpecBean(ISpec spec)
    {
        bean = spec;
    }

    public ISpec getBean()
    {
        return bean;
    }

    public void setBean(ISpec spec)
    {
        bean = spec;
    }

    /** The chosen spec's id, -1 if none is chosen. */
    public int getSpecId()
    {
        return (bean == null) ? -1 : bean.getId();
    }
}
