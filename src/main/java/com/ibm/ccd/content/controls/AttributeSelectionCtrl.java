package com.ibm.ccd.content.controls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.common.CategorySpecAttrib;
import com.ibm.ccd.element.common.Spec;
import com.ibm.ccd.element.common.SpecLoader;
import com.ibm.ccd.element.common.SpecNode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.enum_.gen.DynamicRuleTypeEnum;
import common.error.AustinException;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;

/**
 * Picks one attribute of a catalog's spec: a labelled list (the control of the form, under its
 * name) whose options are the spec's attributes (groupings left out) by path, their values the
 * attribute's flat form "catalog id|-1|node id", the value "-" for none; and a button, when shown,
 * that runs the click handlers added (event 3).
 */
public class AttributeSelectionCtrl
{
    private final AustinContext ctx;
    private final String label;
    private final DynamicRuleTypeEnum ruleType;
    private final SelectInputCtrl ctrl;
    private final List<JSEventHandler> clickHandlers = new ArrayList<JSEventHandler>();
    private boolean showButton = true;
    private int attributeGroupType = -1;

    public AttributeSelectionCtrl(AustinContext ctx, String name, ICatalog catalog, Form form, String label, DynamicRuleTypeEnum ruleType,
        boolean noneIncluded, boolean sorted, boolean withButton) throws AustinException
    {
        this(ctx, name, catalog, form, label, ruleType, noneIncluded, sorted, withButton, false);
    }

    /** As the other; with byId the options are ordered as the spec orders its attributes instead of by path. */
    public AttributeSelectionCtrl(AustinContext ctx, String name, ICatalog catalog, Form form, String label, DynamicRuleTypeEnum ruleType,
        boolean noneIncluded, boolean sorted, boolean withButton, boolean specOrder) throws AustinException
    {
        this.ctx = ctx;
        this.label = label;
        this.ruleType = ruleType;
        this.showButton = withButton;
        List<CategorySpecAttrib> attrs = attributes(ctx, catalog);
        List<String> labels = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        if (noneIncluded)
        {
            labels.add("");
            values.add("-");
        }
        for (CategorySpecAttrib a : attrs)
        {
            labels.add(a.getDisplayAttributeName());
            values.add(a.flatten());
        }
        // The page adds the list (getCtrl) to its form.
        ctrl = new SelectInputCtrl(ctx, name, labels, values, sorted && !specOrder, false);
    }

    /** The catalog's spec attributes (groupings left out), in the spec's order. */
    private static List<CategorySpecAttrib> attributes(AustinContext ctx, ICatalog catalog) throws AustinException
    {
        List<CategorySpecAttrib> attrs = new ArrayList<CategorySpecAttrib>();
        ISpec spec = (catalog == null) ? null : catalog.getSpec();
        Spec s = (spec instanceof Spec) ? (Spec) spec : (spec == null) ? null : SpecLoader.getInstance().getSpec(ctx, spec.getId());
        if (s == null)
        {
            return attrs;
        }
        for (Iterator it = s.getOrderedAttributeList().iterator(); it.hasNext();)
        {
            Object node = s.getINode(Integer.parseInt((String) it.next()));
            if (node instanceof SpecNode)
            {
                attrs.add(new CategorySpecAttrib(catalog.getId(), -1, s.getId(), (SpecNode) node));
            }
        }
        return attrs;
    }

    /** The list, as the form holds it. */
    public InputCtrl getCtrl()
    {
        return ctrl;
    }

    public String getJSHandle()
    {
        return ctrl.getJSHandle();
    }

    public void setShowButton(boolean showButton)
    {
        this.showButton = showButton;
    }

    /** Code the button runs on an event; only clicks (3) are taken. */
    public void addJSEventHandler(int event, JSEventHandler handler)
    {
        if (event == InputCtrl.EVENT_ON_CLICK)
        {
            clickHandlers.add(handler);
        }
    }

    /** The kind of attribute collections the attributes are offered from (-1 none); kept for the page. */
    public void setSelectAttributeGroupType(int type)
    {
        attributeGroupType = type;
    }

    public int getSelectAttributeGroupType()
    {
        return attributeGroupType;
    }

    public DynamicRuleTypeEnum getRuleType()
    {
        return ruleType;
    }

    /** The label, the list and, when shown, the button. */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (label != null && label.length() > 0)
        {
            sb.append(StringUtils.escapeForHTML(label)).append(" ");
        }
        sb.append(ctrl.toString());
        if (showButton)
        {
            StringBuffer js = new StringBuffer();
            for (JSEventHandler h : clickHandlers)
            {
                js.append(h.toString()).append(";");
            }
            sb.append(" <input type=button class=form value=\"+\" onclick=\"").append(StringUtils.escapeForHTML(js.toString()))
                .append(" return false;\">");
        }
        return sb.toString();
    }
}
