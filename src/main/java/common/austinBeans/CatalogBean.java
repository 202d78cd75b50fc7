package common.austinBeans;

import java.io.Serializable;

import com.ibm.ccd.content.interfaces.ICatalog;

import common.context.AustinContext;

/** A catalog chosen on a selection page, kept in the session basket (or empty). */
public class CatalogBean implements Serializable
{
    private transient ICatalog bean;

    public CatalogBean()
    {
    }

    public CatalogBean(AustinContext ctx, ICatalog catalog)
    {
        bean = catalog;
    }

    public ICatalog getBean()
    {
        return bean;
    }

    public void setBean(ICatalog catalog)
    {
        bean = catalog;
    }

    /** True when the chosen catalog is a lookup table. */
    public boolean isLkp()
    {
        return bean != null && "LOOKUP_TABLE".equals(((com.ibm.ccd.element.interfaces.INamed) bean).getType());
    }
}
