package common.austinBeans;

import java.io.Serializable;

import com.ibm.ccd.content.interfaces.ISelection;

/** A selection of a catalog's items chosen on a selection page (or being edited), kept in the session basket. */
public class SelectionBean implements Serializable
{
    private transient ISelection bean;

    public ISelection getBean()
    {
        return bean;
    }

    public void setBean(ISelection selection)
    {
        bean = selection;
    }

    /** The chosen selection's name, or null. */
    public String getName()
    {
        return (bean == null) ? null : bean.getName();
    }
}
