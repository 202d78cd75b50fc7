package com.ibm.ccd.content.controls;

import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.IUnique;

import common.context.AustinContext;
import common.enum_.gen.DynamicRuleTypeEnum;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;

/**
 * A control choosing an attribute of a catalog: its title, a drop-down of the attributes of the
 * catalog's spec in order (each posted as "catalog id|-1|node id", the flat form of a
 * CategorySpecAttrib; "-" for none) and, where shown, a button that runs the handlers added for a
 * click (event 3) with the drop-down.
 */
public class AttributeSelectionCtrl
{
    private final AustinContext ctx;
    private final SelectInputCtrl ctrl;
    private final String title;
    private boolean showButton = true;
    private int attributeGroupType = -1;
    private JSEventHandler clickHandler;

    /**
     * A control of the catalog's attributes posted under the name, in the form, for a rule of the
     * type; the flags are the callers' display options, the same drop-down for each.
     */
    public AttributeSelectionCtrl(AustinContext ctx, String name, ICatalog catalog, Form form, String title,
        DynamicRuleTypeEnum ruleType, boolean multiple, boolean sorted, boolean noneIncluded)
    {
        this.ctx = ctx;
        this.title = title;
        List<String> labels = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        labels.add("");
        values.add("-");
        ISpec spec = (catalog == null) ? null : catalog.getSpec();
        if (spec != null)
        {
            int ctgId = ((IUnique) catalog).getId();
            for (Object id : spec.getOrderedAttributeList())
            {
                INode node = spec.getINode(Integer.parseInt(id.toString()));
                if (node != null)
                {
                    labels.add(node.getPath());
                    values.add(ctgId + "|-1|" + node.getId());
                }
            }
        }
        ctrl = new SelectInputCtrl(ctx, name, labels.toArray(new String[0]), values.toArray(new String[0]));
        ctrl.setForm(form);
    }

    /** As the other constructor; the last flag is one more display option of the callers. */
    public AttributeSelectionCtrl(AustinContext ctx, String name, ICatalog catalog, Form form, String title,
        DynamicRuleTypeEnum ruleType, boolean multiple, boolean sorted, boolean noneIncluded, boolean withInspector)
    {
        this(ctx, name, catalog, form, title, ruleType, multiple, sorted, noneIncluded);
    }

    public void setShowButton(boolean showButton)
    {
        this.showButton = showButton;
    }

    /** The drop-down, for the form to register. */
    public InputCtrl getCtrl()
    {
        return ctrl;
    }

    /** Which attributes the control is for (1 catalog attributes, 2 mapped attributes); kept for the page. */
    public void setSelectAttributeGroupType(int type)
    {
        attributeGroupType = type;
    }

    /** Adds code run on an event; a click (3) is run by the control's button. */
    public void addJSEventHandler(int event, JSEventHandler handler)
    {
        if (event == InputCtrl.EVENT_ON_CLICK)
        {
            clickHandler = (clickHandler == null) ? handler : new JSEventHandler(clickHandler + ";" + handler);
        }
        else
        {
            ctrl.addJSEventHandler(event, handler);
        }
    }

    public String getJSHandle()
    {
        return ctrl.getJSHandle();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (title != null)
        {
            sb.append("<b>").append(StringUtils.escapeForHTML(title)).append("</b><br>");
        }
        sb.append(ctrl.toString());
        if (showButton)
        {
            sb.append(" ").append(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                "onclick=\"" + StringUtils.escapeForHTML((clickHandler == null) ? "" : clickHandler.toString()) + "; return false;\"",
                true, null));
        }
        return sb.toString();
    }
}
