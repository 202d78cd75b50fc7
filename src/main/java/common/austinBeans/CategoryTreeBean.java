package common.austinBeans;

import java.io.Serializable;

import com.ibm.ccd.content.interfaces.ICategoryTree;

/** A hierarchy chosen on a selection page, kept in the session basket (or empty). */
public class CategoryTreeBean implements Serializable
{
    private transient ICategoryTree bean;

    public ICategoryTree getBean()
    {
        return bean;
    }

    public void setBean(ICategoryTree tree)
    {
        bean = tree;
    }
}
