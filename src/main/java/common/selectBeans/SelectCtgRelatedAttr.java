/*
 * Builds the attributes on offer from three beans that earlier steps fill: the chosen catalog,
 * hierarchy and attribute group (spec). attributes() recomputes the list on every call, and
 * getSelectedText, getControl and processRequest all rely on it, so changing an earlier step
 * changes what is offered and what is accepted. The picked attribute is kept only in this object,
 * as its flat form, and is never written to a bean.
 */
package common.selectBeans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.common.CategorySpecAttrib;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.austinBeans.CatalogBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.SpecBean;
import common.context.AustinContext;
import common.locale.ResourceList;

/**
 * The last step of the attribute picker: one attribute of the chosen group (SpecBean). Its value is
 * the attribute in flat form ("catalog id|hierarchy id|node id", the hierarchy id -1 for an item
 * attribute), posted as sel_attr_csa for the page to hand back to its opener.
 */
public class SelectCtgRelatedAttr extends ISelectBeanAdapter
{
    /** The field the picked attribute is posted under. */
    public static final String FIELD = "sel_attr_csa";

    private final CatalogBean catalogBean;
    private final CategoryTreeBean treeBean;
    private final SpecBean specBean;
    /**
     * The flat form of the picked attribute; null until processRequest matches a posted value, and
     * left as it was when a later post fails.
     */
    private String picked;

    public SelectCtgRelatedAttr(AustinContext ctx, CatalogBean catalogBean, CategoryTreeBean treeBean, SpecBean specBean,
        Object securityObject)
    {
        super(ctx, ctx.getMessage(ResourceList.getId("SEARCH_INFO_ATTRIBUTE_TO_FIND")).toString());
        this.catalogBean = catalogBean;
        this.treeBean = treeBean;
        this.specBean = specBean;
    }

    /** The attributes offered: flat form and path. */
    private List<String[]> attributes()
    {
        List<String[]> list = new ArrayList<String[]>();
        ICatalog catalog = catalogBean.getBean();
        ISpec spec = specBean.getBean();
        if (catalog == null || spec == null)
        {
            return list;
        }
        ICategoryTree tree = treeBean.getBean();
        // Item attributes are recognised by spec id: if the catalog's spec has id 7 and the chosen
        // spec has id 7, the flat forms carry hierarchy id -1.
        boolean itemSpec = catalog.getSpec() != null && catalog.getSpec().getId() == spec.getId();
        // The hierarchy id is also -1 when no hierarchy has been chosen; otherwise it is the
        // chosen tree's id.
        int ctrId = (itemSpec || tree == null) ? -1 : tree.getId();
        // The ordered list holds attribute node ids as strings, which are parsed before the node
        // is looked up; ids with no node in the spec are skipped.
        List ids = spec.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            INode node = spec.getINode(Integer.parseInt((String) ids.get(i)));
            if (node != null)
            {
                list.add(new String[] {new CategorySpecAttrib(catalog.getId(), ctrId, node.getId()).flatten(), node.getPath()});
            }
        }
        return list;
    }

    public boolean isSelected()
    {
        return picked != null;
    }

    public String getSelectedText()
    {
        for (String[] a : attributes())
        {
            if (a[0].equals(picked))
            {
                return a[1];
            }
        }
        // Falls back to the raw flat form when the picked attribute is no longer offered, for
        // example after the group was changed.
        return picked;
    }

    public String getControl(String fieldName)
    {
        List<String[]> list = attributes();
        String[] values = new String[list.size()];
        String[] labels = new String[list.size()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = list.get(i)[0];
            labels[i] = list.get(i)[1];
        }
        // The control is always named FIELD rather than fieldName, so the page can read the choice
        // under sel_attr_csa.
        return dropDown(FIELD, values, labels, (picked == null) ? "" : picked);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // Reads FIELD first and only falls back to the caller's field name when nothing was posted
        // under FIELD.
        String value = posted(request, FIELD);
        if (value == null)
        {
            value = posted(request, fieldName);
        }
        error = null;
        for (String[] a : attributes())
        {
            if (a[0].equals(value))
            {
                // Only a value that is in the current list is stored, so picked always names an
                // attribute that was offered when it was posted.
                picked = value;
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
