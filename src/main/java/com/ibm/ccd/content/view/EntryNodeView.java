package com.ibm.ccd.content.view;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICtgView;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.common.AbstractEntry;
import com.ibm.ccd.element.common.AttrGroupHolder;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgAgdAttrGroupDetail;
import common.gendb.GenCtgAgdAttrGroupDetailTable;
import common.locale.ResourceList;
import common.util.ButtonList;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.controls.TextInputCtrl;
import common.web.webobjects.validators.RequiredValidator;
import common.web.webobjects.validators.TypeValidator;

/**
 * The edit screen of an entry (an item or a category): one row per attribute of the entry's spec,
 * its name (marked when required) and its value, as a field "ita_&lt;node id&gt;" where the entry
 * may be edited. Attributes refused by the last submit are marked. The fields are added to the
 * page's form, so its check function refuses a required field left empty or a value not of the
 * attribute's type. A view of the container with attribute collections shows the attributes of its
 * collections (editable only in an editable collection); the system default view (no collections)
 * shows every attribute of the spec. An item shows, of these, only the attributes of the
 * collections that the user's roles are granted on the catalog (catalog access privileges), where
 * the roles have any there. The attributes are shown in one pane (no tabs).
 */
public abstract class EntryNodeView
{
    /** The prefix of an attribute's field; the node id follows. */
    public static final String FIELD_PREFIX = "ita_";

    protected final AustinContext ctx;
    protected final FuzaoRequest request;
    protected final IEntry entry;
    protected final ICtgView ctgView;
    protected final Form form;
    protected String doit;
    protected ArrayList invalidAttribs = new ArrayList();
    protected StringBuffer entryPaneTopExtra;
    protected StringBuffer entryPaneUOMExtra;
    protected StringBuffer entryPaneViewInfoExtra;
    protected StringBuffer entryPaneCtrInfoExtra;

    protected EntryNodeView(AustinContext ctx, FuzaoRequest request, IEntry entry, ICtgView ctgView, Form form, String defaultDoit)
    {
        this.ctx = ctx;
        this.request = request;
        this.entry = entry;
        this.ctgView = ctgView;
        this.form = form;
        this.doit = StringUtils.checkString((request == null) ? null : request.getParameter("doit"), defaultDoit);
    }

    /** The spec whose attributes the entry has. */
    protected abstract ISpec getSpec();

    /** The entry's value of the attribute, or null. */
    protected abstract String getValue(int nodeId) throws AustinException;

    /**
     * Takes the values of the item's attributes that the request holds ("ita_&lt;node id&gt;", or
     * "ita_&lt;node id&gt;_date") into the item, without storing it.
     */
    public static void setAttributeValues(IItem item, FuzaoRequest request, AustinContext ctx, int tab, StringBuffer errors,
        StringBuffer results, boolean popup, ICtgView view) throws AustinException
    {
        ISpec spec = ((com.ibm.ccd.element.interfaces.ISpecDriven) item.getCatalog()).getSpec();
        Map shown = userAttributes(ctx, view, item.getCatalog());
        ArrayList ids = spec.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            int nodeId = StringUtils.checkInt(String.valueOf(ids.get(i)), -1);
            String value = requestValue(request, nodeId);
            if (value != null && (shown == null || Boolean.TRUE.equals(shown.get(Integer.valueOf(nodeId)))))
            {
                item.setAttributeValue(nodeId, new com.ibm.ccd.element.common.AttrValue(value, spec.getINode(nodeId).getAttrType()));
            }
        }
    }

    /**
     * The attributes the view shows: node id (Integer) to whether it may be edited (Boolean), from
     * the view's collections; null for a view without collections (every attribute, editable).
     */
    protected static Map viewAttributes(AustinContext ctx, ICtgView view) throws AustinException
    {
        if (view == null || view.getHmAttrGroupHolder() == null || view.getHmAttrGroupHolder().isEmpty())
        {
            return null;
        }
        return groupAttributes(ctx, view.getHmAttrGroupHolder());
    }

    /**
     * The attributes of the catalog's items the context's user sees through the view: those of the
     * view, narrowed by the access privileges of the user's roles to the catalog
     * (CtgViewMgr.getCAPByCtgUser): an attribute is shown only when it is in a collection granted to
     * one of the roles, and may be edited only where both the view and that grant (E) allow it. A
     * catalog on which the user's roles have no privileges is shown through the view alone. Node id
     * (Integer) to whether it may be edited (Boolean); null for every attribute, editable.
     */
    public static Map userAttributes(AustinContext ctx, ICtgView view, ICatalog catalog) throws AustinException
    {
        Map shown = viewAttributes(ctx, view);
        HashMap granted = (catalog == null) ? null : ctx.getCtgViewMgr().getCAPByCtgUser(catalog).getHmAttrGroupHolder();
        if (granted == null || granted.isEmpty())
        {
            return shown;
        }
        Map allowed = groupAttributes(ctx, granted);
        if (shown == null)
        {
            return allowed;
        }
        Map both = new HashMap();
        for (Iterator it = shown.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            if (allowed.containsKey(e.getKey()))
            {
                both.put(e.getKey(), Boolean.valueOf(Boolean.TRUE.equals(e.getValue()) && Boolean.TRUE.equals(allowed.get(e.getKey()))));
            }
        }
        return both;
    }

    /** The attributes of the collections (AttrGroupHolder values): node id to whether one of them lets it be edited. */
    private static Map groupAttributes(AustinContext ctx, Map holders) throws AustinException
    {
        Map shown = new HashMap();
        try
        {
            for (Iterator it = holders.values().iterator(); it.hasNext();)
            {
                AttrGroupHolder holder = (AttrGroupHolder) it.next();
                GenCtgAgdAttrGroupDetail[] nodes = GenCtgAgdAttrGroupDetailTable.getByGroup(ctx, holder.getAttrGroupId());
                for (int i = 0; i < nodes.length; i++)
                {
                    Integer id = Integer.valueOf(nodes[i].getNodeId());
                    shown.put(id, Boolean.valueOf(holder.isEditable() || Boolean.TRUE.equals(shown.get(id))));
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return shown;
    }

    /** The attributes the screen shows: node id to whether it may be edited; null for every attribute, editable. */
    protected Map shownAttributes() throws AustinException
    {
        return viewAttributes(ctx, ctgView);
    }

    /** Takes the values of the category's attributes that the request holds into the category, without storing it. */
    protected static void setCategoryValues(ICategory category, FuzaoRequest request) throws AustinException
    {
        ISpec spec = category.getCategoryTree().getSpec();
        if (spec == null)
        {
            return;
        }
        ArrayList ids = spec.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            int nodeId = StringUtils.checkInt(String.valueOf(ids.get(i)), -1);
            String value = requestValue(request, nodeId);
            if (value != null)
            {
                category.setAttributeValue(nodeId, value);
            }
        }
    }

    /** The posted value of the attribute, trimmed, or null when the request has no field of it. */
    private static String requestValue(FuzaoRequest request, int nodeId)
    {
        String value = request.getParameter(FIELD_PREFIX + nodeId);
        if (value == null)
        {
            value = request.getParameter(FIELD_PREFIX + nodeId + "_date");
        }
        return (value == null) ? null : value.trim();
    }

    public String getDoit()
    {
        return doit;
    }

    public void setDoit(String doit)
    {
        this.doit = doit;
    }

    /** The attributes (INode) the last submit refused, marked in the table. */
    public void setInvalidAttribs(ArrayList invalidAttribs)
    {
        this.invalidAttribs = (invalidAttribs == null) ? new ArrayList() : invalidAttribs;
    }

    /** Whether the view splits the attributes into tabs; this view shows them in one pane. */
    public boolean isTabView()
    {
        return false;
    }

    public void setEntryPaneTopExtra(StringBuffer html)
    {
        entryPaneTopExtra = html;
    }

    public void setEntryPaneUOMExtra(StringBuffer html)
    {
        entryPaneUOMExtra = html;
    }

    public void setEntryPaneViewInfoExtra(StringBuffer html)
    {
        entryPaneViewInfoExtra = html;
    }

    public void setEntryPaneCtrInfoExtra(StringBuffer html)
    {
        entryPaneCtrInfoExtra = html;
    }

    /**
     * The control to preview the entry with its container's preview script, for the tab view's
     * bar; the containers here name no preview script, so there is none.
     */
    public String getPreviewEntryCtrl2()
    {
        return "";
    }

    /** Adds the preview control to the buttons; none, as for getPreviewEntryCtrl2. */
    public void getPreviewEntryCtrl(ButtonList buttons)
    {
    }

    /**
     * The table of the attributes under the title: a field per attribute when editable, else the
     * values; a hidden "doit" field carries the view's doit.
     */
    protected String displayAttributes(String title, boolean editable) throws AustinException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<input type=hidden name=doit value=\"").append(StringUtils.escapeForHTML(doit)).append("\">\n");
        sb.append("<table class=entry_attributes width=\"100%\" cellspacing=1 cellpadding=2 border=0>\n");
        sb.append("<tr><td colspan=2><b>").append(title).append("</b></td></tr>\n");
        sb.append(extra(entryPaneCtrInfoExtra)).append(extra(entryPaneTopExtra)).append(extra(entryPaneViewInfoExtra));
        ISpec spec = getSpec();
        Map shown = shownAttributes();
        ArrayList ids = (spec == null) ? new ArrayList() : spec.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            INode node = spec.getINode(StringUtils.checkInt(String.valueOf(ids.get(i)), -1));
            if (node == null || (shown != null && !shown.containsKey(Integer.valueOf(node.getId()))))
            {
                continue;
            }
            boolean nodeEditable = editable && (shown == null || Boolean.TRUE.equals(shown.get(Integer.valueOf(node.getId()))));
            String value = StringUtils.checkString(getValue(node.getId()), "");
            boolean invalid = invalidAttribs.contains(node);
            sb.append("<tr").append(invalid ? " class=invalid_attribute" : "").append("><td nowrap>");
            sb.append(StringUtils.escapeForHTML(node.getEntryNodeDisplayName(ctx)));
            if (AbstractEntry.isRequired(node))
            {
                sb.append("&nbsp;").append(ctx.getImageString(ResourceList.COMMON_IMAGE_REQUIRED,
                    ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString(), 16, 16, "absmiddle", 0));
            }
            sb.append("</td><td>");
            if (nodeEditable)
            {
                sb.append(field(node, value));
            }
            else
            {
                sb.append(StringUtils.escapeForHTML(value));
            }
            if (invalid)
            {
                sb.append("&nbsp;<font color=red>").append(ctx.getMessage(ResourceList.CATEGORY_INFO_VALIDATION).toString()).append("</font>");
            }
            sb.append("</td></tr>\n");
        }
        sb.append(extra(entryPaneUOMExtra));
        sb.append("</table>\n");
        return sb.toString();
    }

    /** The field of the attribute, added to the form with its required and type checks. */
    private String field(INode node, String value)
    {
        String name = FIELD_PREFIX + node.getId();
        TextInputCtrl ctrl = new TextInputCtrl(ctx, name, value, 40);
        int maxLength = StringUtils.checkInt(node.getAttributeValue("MAXLENGTH"), -1);
        if (maxLength > 0)
        {
            ctrl.setMaxLength(maxLength);
        }
        String label = node.getEntryNodeDisplayName(ctx);
        if (AbstractEntry.isRequired(node))
        {
            ctrl.addValidator(new RequiredValidator(ctrl, label + ": " + ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString()));
        }
        BasicTypeEnum type = node.getAttrType();
        if (type == BasicTypeEnum.INTEGER_ENUM || type == BasicTypeEnum.NUMBER_ENUM)
        {
            ctrl.addValidator(new TypeValidator(ctrl, type, label + ": " + ctx.getMessage(ResourceList.CATEGORY_INFO_VALIDATION).toString()));
        }
        if (form != null)
        {
            form.addCtrl(ctrl);
        }
        return ctrl.toString();
    }

    private static String extra(StringBuffer html)
    {
        return (html == null || html.length() == 0) ? "" : "<tr><td colspan=2>" + html + "</td></tr>\n";
    }
}
