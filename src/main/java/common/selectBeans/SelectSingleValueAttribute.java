/*
 * Lists the non-grouping nodes of the SpecBean's spec, in the spec's attribute order, and stores
 * the posted node into the SpecAttributeBean. An optional step offers a leading "none" entry with
 * value -1. Choosing it clears the attribute and sets chosen, so the step still counts as
 * answered. nodes() is rebuilt from the SpecBean on each call, so a change of spec there changes
 * the options and what a post may match.
 */
package common.selectBeans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.austinBeans.SpecAttributeBean;
import common.austinBeans.SpecBean;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.locale.ResourceList;

/**
 * The step that chooses one attribute (a spec node that holds a value, not a grouping) of the spec
 * chosen in a SpecBean into a SpecAttributeBean; an optional step may choose none.
 */
public class SelectSingleValueAttribute extends ISelectBeanAdapter
{
    /**
     * Node ids are compared as decimal strings; this value marks the blank entry of an optional
     * step.
     */
    private static final String NONE = "-1";

    private final SpecAttributeBean bean;
    private final SpecBean specBean;
    private final boolean required;
    private boolean chosen;

    public SelectSingleValueAttribute(AustinContext ctx, SpecAttributeBean bean, SpecBean specBean, boolean required)
    {
        super(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_ATTRIBUTE).toString());
        this.bean = bean;
        this.specBean = specBean;
        this.required = required;
    }

    public boolean isSelected()
    {
        return bean.getAttribute() != null || (!required && chosen);
    }

    public String getSelectedText()
    {
        return (bean.getAttribute() == null) ? "" : bean.getAttribute().getPath();
    }

    private List<INode> nodes()
    {
        List<INode> list = new ArrayList<INode>();
        ISpec spec = specBean.getBean();
        if (spec != null)
        {
            // The ordered list holds ids as strings, so each is cast and parsed. Ids that resolve
            // to no node are skipped.
            for (Object id : spec.getOrderedAttributeList())
            {
                INode n = spec.getINode(Integer.parseInt((String) id));
                if (n != null && n.getAttrType() != BasicTypeEnum.GROUPING_ENUM)
                {
                    list.add(n);
                }
            }
        }
        return list;
    }

    public String getControl(String fieldName)
    {
        List<INode> nodes = nodes();
        // extra shifts the nodes by one when the blank entry takes slot 0. Three nodes in an
        // optional step give arrays of four, with the nodes at 1 to 3.
        int extra = required ? 0 : 1;
        String[] values = new String[nodes.size() + extra];
        String[] labels = new String[nodes.size() + extra];
        if (!required)
        {
            values[0] = NONE;
            labels[0] = "";
        }
        for (int i = 0; i < nodes.size(); i++)
        {
            values[i + extra] = Integer.toString(nodes.get(i).getId());
            labels[i + extra] = nodes.get(i).getPath();
        }
        // With no attribute set, the NONE value is passed as the current one.
        return dropDown(fieldName, values, labels, (bean.getAttribute() == null) ? NONE : Integer.toString(bean.getAttribute().getId()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // In an optional step a missing post counts as none; in a required step it falls through
        // to the error.
        if (!required && (value == null || NONE.equals(value)))
        {
            bean.setAttribute(null);
            chosen = true;
            return true;
        }
        for (INode n : nodes())
        {
            if (Integer.toString(n.getId()).equals(value))
            {
                bean.setAttribute(n);
                // chosen is not set here; isSelected relies on the attribute now being non-null.
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
