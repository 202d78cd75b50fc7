package common.austinBeans;

import java.io.Serializable;

/** A view of a catalog or hierarchy chosen on a selection page (its id and name), kept in the session basket. */
public class CtgViewBean implements Serializable
{
    private int ctgViewId = -1;
    private String ctgViewName;

    public int getCtgViewId()
    {
        return ctgViewId;
    }

    public void setCtgViewId(int ctgViewId)
    {
        this.ctgViewId = ctgViewId;
    }

    public String getCtgViewName()
    {
        return ctgViewName;
    }

    public void setCtgViewName(String ctgViewName)
    {
        this.ctgViewName = ctgViewName;
    }

    /** The chosen view's name. */
    public String getName()
    {
        return ctgViewName;
    }
}
