/*
 * Offers the company's category trees whose inheritance option attribute contains "Y", and stores
 * the chosen ICategoryTree in a CategoryTreeBean. trees() loads each CATEGORY_TREE row's full tree
 * through the catalog manager to read that attribute. Building the list therefore costs one load
 * per hierarchy, repeated on every getControl and processRequest call. processRequest matches the
 * posted id against those loaded trees and stores the matching object directly, with no second
 * load.
 */
package common.selectBeans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;

import common.austinBeans.CategoryTreeBean;
import common.context.AustinContext;
import common.enum_.gen.CategoryTreeAttributeEnum;
import common.error.AustinException;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.locale.ResourceList;

/**
 * A step choosing the source hierarchy of an inheritance rule into a CategoryTreeBean: the
 * company's hierarchies whose inheritance option is on.
 */
public class SelectInheritanceCtr extends ISelectBeanAdapter
{
    private final CategoryTreeBean bean;

    public SelectInheritanceCtr(AustinContext ctx, CategoryTreeBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_NAME).toString());
        this.bean = bean;
    }

    private List<ICategoryTree> trees()
    {
        List<ICategoryTree> list = new ArrayList<ICategoryTree>();
        try
        {
            GenCtgCtrCategoryTree[] all = GenCtgCtrCategoryTreeTable.getByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                // Rows of other types are skipped before the tree load, which is the costly step.
                if (!"CATEGORY_TREE".equals(all[i].getType()))
                {
                    continue;
                }
                ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeById(all[i].getId());
                // Values are read under the enum's database name; a null list is treated as "off".
                java.util.ArrayList on = ((IContainer) tree).getAttributeValues(CategoryTreeAttributeEnum.INHERITANCE_ON_ENUM.db);
                // A value list such as ["Y"] counts as on, while ["N"] or an empty list does not.
                if (on != null && on.contains("Y"))
                {
                    list.add(tree);
                }
            }
        }
        catch (SQLException | AustinException e)
        {
            // Database and load failures both become IllegalStateException, so one tree that
            // cannot be loaded aborts the whole list.
            throw new IllegalStateException(e);
        }
        return list;
    }

    public boolean isSelected()
    {
        return bean.getBean() != null;
    }

    public String getSelectedText()
    {
        ICategoryTree tree = bean.getBean();
        // Returns null when nothing is chosen. The cast requires the tree to implement INamed.
        return (tree == null) ? null : ((INamed) tree).getName();
    }

    public String getControl(String fieldName)
    {
        List<ICategoryTree> trees = trees();
        String[] ids = new String[trees.size()];
        String[] names = new String[trees.size()];
        for (int i = 0; i < trees.size(); i++)
        {
            // The ids and names come from casting each tree to IUnique and INamed.
            ids[i] = Integer.toString(((IUnique) trees.get(i)).getId());
            names[i] = ((INamed) trees.get(i)).getName();
        }
        String selected = (bean.getBean() == null) ? "" : Integer.toString(((IUnique) bean.getBean()).getId());
        return dropDown(fieldName, ids, names, selected);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        for (ICategoryTree tree : trees())
        {
            // Ids are compared as text; a null post matches nothing and falls through to the
            // message.
            if (Integer.toString(((IUnique) tree).getId()).equals(value))
            {
                // The object already loaded by trees() is stored as it is.
                bean.setBean(tree);
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
