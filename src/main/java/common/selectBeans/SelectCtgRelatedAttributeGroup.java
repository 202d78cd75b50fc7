package common.selectBeans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.ISpec;

import common.austinBeans.CatalogBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.SpecBean;
import common.context.AustinContext;
import common.locale.ResourceList;

/**
 * The step of the attribute picker choosing the group of attributes to pick from, into a SpecBean:
 * the item attributes (the spec of the chosen catalog) or the category attributes (the spec of the
 * chosen hierarchy). The group type (0 items, 1 categories) is the one offered first.
 */
public class SelectCtgRelatedAttributeGroup extends ISelectBeanAdapter
{
    /** The group type of the item attributes. */
    public static final int ITEM_ATTRIBUTES = 0;

    /** The group type of the category attributes. */
    public static final int CATEGORY_ATTRIBUTES = 1;

    private final CatalogBean catalogBean;
    private final CategoryTreeBean treeBean;
    private final SpecBean bean;
    private final int groupType;

    public SelectCtgRelatedAttributeGroup(AustinContext ctx, CatalogBean catalogBean, CategoryTreeBean treeBean, SpecBean bean,
        Object securityObject, int groupType)
    {
        super(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_ATTRIBUTE_COLLECTION_SELECTION).toString());
        this.catalogBean = catalogBean;
        this.treeBean = treeBean;
        this.bean = bean;
        this.groupType = groupType;
    }

    /** The specs offered, the one of the group type first. */
    private List<ISpec> specs()
    {
        List<ISpec> list = new ArrayList<ISpec>();
        ICatalog catalog = catalogBean.getBean();
        ICategoryTree tree = treeBean.getBean();
        ISpec items = (catalog == null) ? null : catalog.getSpec();
        ISpec categories = (tree == null) ? null : tree.getSpec();
        ISpec first = (groupType == CATEGORY_ATTRIBUTES) ? categories : items;
        ISpec second = (groupType == CATEGORY_ATTRIBUTES) ? items : categories;
        if (first != null)
        {
            list.add(first);
        }
        if (second != null && (first == null || second.getId() != first.getId()))
        {
            list.add(second);
        }
        return list;
    }

    public boolean isSelected()
    {
        if (bean.getBean() == null)
        {
            return false;
        }
        for (ISpec s : specs())
        {
            if (s.getId() == bean.getBean().getId())
            {
                return true;
            }
        }
        return false;
    }

    public String getSelectedText()
    {
        return (bean.getBean() == null) ? null : bean.getBean().getName();
    }

    public String getControl(String fieldName)
    {
        List<ISpec> list = specs();
        String[] ids = new String[list.size()];
        String[] names = new String[list.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = Integer.toString(list.get(i).getId());
            names[i] = list.get(i).getName();
        }
        return dropDown(fieldName, ids, names, (bean.getBean() == null) ? "" : Integer.toString(bean.getBean().getId()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        for (ISpec s : specs())
        {
            if (Integer.toString(s.getId()).equals(value))
            {
                bean.setBean(s);
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
