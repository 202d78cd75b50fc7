package common.austinBeans;

import java.io.Serializable;

import com.ibm.ccd.content.interfaces.ISpecMap;

/** A spec map chosen on a selection page, kept in the session basket (or empty). */
public class MapBean implements Serializable
{
    private transient ISpecMap bean;

    public ISpecMap getBean()
    {
        return bean;
    }

    public void setBean(ISpecMap map)
    {
        bean = map;
    }
}
