/*
 * Edits a Spec in place across the posts of one page and renders it as HTML: each call to getHTML
 * first applies the posted detail fields, then the posted action, then draws the tree, the chosen
 * node's details and the buttons. The chosen node is remembered in detailPath between calls, so
 * every post carries detail_path and the detail fields back for applyDetail to read. Nothing
 * reaches the database until save_spec, which writes the whole spec through Spec.toDB in a
 * transaction of its own. Action links call JavaScript functions with the node path, escaped first
 * for JavaScript and then for HTML, and the page posts that path back as node_path.
 */
package com.ibm.ccd.element.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import com.ibm.ccd.element.common.Spec;
import com.ibm.ccd.element.common.SpecLoader;
import com.ibm.ccd.element.common.SpecNode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecView;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.CommonAttributesEnum;
import common.enum_.gen.SchemaFacetEnum;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.ButtonList;
import common.util.StringUtils;

/**
 * The spec editor of the spec tree page, kept in the session ("spec_view_entry"): it shows the
 * spec's nodes as a tree, the details (name, type, attributes) of the chosen node, and applies the
 * actions that the page's form posts (doit): new_node (or a sub-spec when sub_spec_id is given),
 * delete_node, move_up, move_down, set_pk, detail, add_attr, rem_attr and save_spec. The chosen
 * node's edited fields are taken with every post.
 */
public class SpecView implements ISpecView, Serializable
{
    /** The attributes a node can be given beside its name and type. */
    static final String[] NODE_ATTRIBUTES = {"MAXLENGTH", "MIN_OCCURRENCE", "MAX_OCCURRENCE", "DEFAULT_VALUE",
        SchemaFacetEnum.PRECISION_ENUM.db, "LOCALIZED", "DESCRIPTION", SchemaFacetEnum.STRING_ENUMERATION_ENUM.db,
        SchemaFacetEnum.NUMBER_ENUMERATION_ENUM.db, SchemaFacetEnum.VALIDATION_RULE_ENUM.db, SchemaFacetEnum.VALUE_RULE_ENUM.db};

    /**
     * Transient, so it is not carried through serialization with the view.
     */
    private final transient AustinContext ctx;
    /**
     * Edited in memory across posts; only save writes it out.
     */
    private final Spec spec;
    private final boolean readOnly;
    /**
     * The path of the node whose details are shown; it is kept between posts and follows a rename
     * in applyDetail, and a path that no longer names a node shows no details.
     */
    private String detailPath;
    /**
     * Set by a failed action and read by the page through hasErrorOccurred; each getHTML resets
     * it.
     */
    private boolean errorOccurred;

    public SpecView(AustinContext ctx, Spec spec, boolean readOnly)
    {
        this.ctx = ctx;
        this.spec = spec;
        this.readOnly = readOnly;
        // Gives a new spec a root, so that getHTML can always read the root's path when it builds
        // the buttons.
        spec.ensureRoot();
    }

    public ISpec getSpec()
    {
        return spec;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    /** True if the last action failed. */
    public boolean hasErrorOccurred()
    {
        return errorOccurred;
    }

    public String getHTML(FuzaoRequest request, ButtonList buttons)
    {
        // Reset at the start, so the flag describes only this post.
        errorOccurred = false;
        StringBuffer sb = new StringBuffer();
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        String path = StringUtils.checkString(request.getParameter("node_path"), "");
        String message = null;
        try
        {
            // detail is also handled by apply, which ignores it; here it only moves detailPath to
            // the node that was clicked.
            if ("detail".equals(doit))
            {
                detailPath = path;
            }
            if (!readOnly)
            {
                // the node acted on keeps its place when the detail fields posted with the action rename it
                SpecNode acted = (SpecNode) spec.getPathMap().get(path);
                // applyDetail may rename a node, so the acted node is looked up by its posted path
                // first and apply is given its path after the rename.
                applyDetail(request);
                message = apply(doit, (acted == null) ? path : acted.getPath(), request);
            }
        }
        catch (Exception e)
        {
            errorOccurred = true;
            // Any exception, such as a name clash from applyDetail, ends up here; apply is then
            // skipped, but the detail fields set before the throw stay set.
            message = e.getMessage();
        }
        if (message != null)
        {
            // A failure is shown as an error and any other message as a result, such as the save
            // confirmation.
            sb.append(errorOccurred ? UtilBean.showError(ctx, message) : UtilBean.showResult(ctx, message));
        }
        sb.append(ctx.getGUIContext().getLook().startParagraph(ctx.getGUIContext().getCurrentSubMenu(),
            ctx.getMessage(ResourceList.CATALOG_INFO_SPEC_TREE) + ": " + escape(spec.getName()) + " (" + escape(spec.getType()) + ")", -1));
        // Empty fields that the page's scripts fill before a post: the sub-spec chosen in the
        // popup and the attribute name for add_attr and rem_attr.
        sb.append("<input type=hidden name=sub_spec_id value=''>\n<input type=hidden name=node_attr_name value=''>\n");
        sb.append("<table class=spec_tree border=0 cellspacing=0 cellpadding=2>\n");
        sb.append("<tr><th align=left>").append(ctx.getMessage(ResourceList.GENERAL_INFO_NAME)).append("</th><th align=left>TYPE</th><th></th></tr>\n");
        int pk = spec.getPrimaryKeyAttribute();
        for (SpecNode n : spec.getNodes())
        {
            appendNodeRow(sb, n, pk);
        }
        sb.append("</table>\n");
        SpecNode detail = (detailPath == null) ? null : (SpecNode) spec.getPathMap().get(detailPath);
        // The root has no editable details, so choosing it shows only the tree.
        if (detail != null && detail != spec.getRoot())
        {
            appendDetail(sb, detail);
        }
        sb.append(ctx.getGUIContext().getLook().endParagraph());
        if (!readOnly)
        {
            String rootPath = StringUtils.escapeForJS(spec.getRoot().getPath());
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.SPECS_IMAGE_ADD_SPEC_NODE),
                "onclick=\"add_new_node('" + escape(rootPath) + "'); return false;\"", true, "New attribute"));
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_TYPE_PICKER_SUBSPECS),
                "onclick=\"open_subspec_popup('" + escape(rootPath) + "'); return false;\"", true,
                ctx.getMessage(ResourceList.CATEGORY_INFO_SUB_SPEC).toString()));
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_SAVE),
                "onclick='save_spec(); return false;'", true));
        }
        return sb.toString();
    }

    /** Takes the fields of the node whose details were shown: name, type and attribute values. */
    private void applyDetail(FuzaoRequest request)
    {
        String path = request.getParameter("detail_path");
        SpecNode n = (path == null) ? null : (SpecNode) spec.getPathMap().get(path);
        // Fields are taken only for a node that appendDetail rendered as editable; shared nodes
        // and the root are skipped.
        if (n == null || n.isSharedNode() || n == spec.getRoot())
        {
            return;
        }
        String type = request.getParameter("detail_type");
        // Only a known basic type name is accepted; any other posted value leaves the type
        // unchanged.
        if (type != null && BasicTypeEnum.getEnumFromDbName(type) != null)
        {
            n.setAttributeValue("TYPE", type);
            // When the chosen type has the name of an enumeration facet, an empty list is made
            // under that name so the enumeration popup has a place to edit.
            if ((type.equals(SchemaFacetEnum.STRING_ENUMERATION_ENUM.db)
                || type.equals(SchemaFacetEnum.NUMBER_ENUMERATION_ENUM.db)) && !n.getAttributes().containsKey(type))
            {
                n.getAttributes().put(type, new ArrayList());
            }
        }
        // Only attributes the node already has are updated, and lists are skipped because they are
        // edited in the popup; the loop runs over a copy of the keys while it writes to the map.
        for (Iterator it = new ArrayList(n.getAttributes().keySet()).iterator(); it.hasNext();)
        {
            String a = (String) it.next();
            String v = request.getParameter("detail_attr_" + a);
            if (v != null && !(n.getAttributes().get(a) instanceof Collection))
            {
                n.getAttributes().put(a, v.trim());
            }
        }
        String newName = StringUtils.checkString(request.getParameter("detail_name"), "").trim();
        // A name containing a slash is ignored, because it would change the shape of the path.
        if (newName.length() > 0 && !newName.equals(n.getName()) && newName.indexOf('/') < 0)
        {
            if (findChild(n.getParent(), newName) != null)
            {
                // An IllegalArgumentException goes to getHTML's catch and is shown as the error of
                // this post.
                throw new IllegalArgumentException("A node named " + newName + " exists already under " + n.getParent().getPath());
            }
            rename(n, newName);
            // detailPath follows the node only when the posted detail path is the one shown.
            if (path.equals(detailPath))
            {
                detailPath = n.getPath();
            }
        }
    }

    private String apply(String doit, String path, FuzaoRequest request) throws AustinException
    {
        SpecNode n = (SpecNode) spec.getPathMap().get(path);
        if ("new_node".equals(doit))
        {
            // With no node at the path, the new node goes under the root.
            SpecNode parent = (n == null) ? spec.getRoot() : n;
            int subSpecId = StringUtils.checkInt(request.getParameter("sub_spec_id"), -1);
            // A sub-spec id greater than 0 adds that spec's nodes instead of a new attribute; a
            // missing spec or a name clash gives the error message.
            if (subSpecId > 0)
            {
                Spec sub = SpecLoader.getInstance().load(ctx, subSpecId);
                if (sub == null || !spec.addSubSpec(sub, parent.getPath()))
                {
                    errorOccurred = true;
                    return "The sub-spec could not be added under " + parent.getPath();
                }
                return null;
            }
            String name = "NewAttribute";
            // The first free name among siblings: for example, with NewAttribute and NewAttribute1
            // taken, the loop ends on NewAttribute2.
            for (int i = 1; findChild(parent, name) != null; i++)
            {
                name = "NewAttribute" + i;
            }
            SpecNode c = (SpecNode) spec.newNode(parent.getPath() + "/" + name);
            c.setAttributeValue("TYPE", BasicTypeEnum.STRING_ENUM.db);
            c.setAttributeValue("MAXLENGTH", "100");
            // A node that gets a child becomes a grouping node, unless it is the root or already
            // grouping.
            if (parent != spec.getRoot() && parent.getAttrType() != BasicTypeEnum.GROUPING_ENUM)
            {
                parent.setAttributeValue("TYPE", BasicTypeEnum.GROUPING_ENUM.db);
            }
            // Shows the details of the new node next, so it can be named straight away.
            detailPath = c.getPath();
        }
        else if (n == null)
        {
            // save_spec is acted on only when node_path names no node; any other action with no
            // node does nothing.
            if ("save_spec".equals(doit))
            {
                return save();
            }
        }
        else if ("delete_node".equals(doit))
        {
            // A node is removed unless it is shared and its parent is shared too, so the top node
            // of a sub-spec can be removed but nodes inside it cannot.
            if (!n.isSharedNode() || (n.getParent() != null && !n.getParent().isSharedNode()))
            {
                spec.removeNode(path);
            }
        }
        else if ("move_up".equals(doit))
        {
            n.moveUp();
        }
        else if ("move_down".equals(doit))
        {
            n.moveDown();
        }
        else if ("set_pk".equals(doit))
        {
            // The key is stored as the node id, which getPrimaryKeyAttribute parses back and
            // appendNodeRow compares against.
            spec.setAttributeValue(CommonAttributesEnum.PRIMARY_KEY_ENUM.db, Integer.toString(n.getId()));
        }
        else if ("add_attr".equals(doit))
        {
            String a = StringUtils.checkString(request.getParameter("node_attr_name"), "");
            if (a.length() > 0 && !n.getAttributes().containsKey(a))
            {
                // Enumeration facets start as empty lists, which appendDetail shows with the popup
                // link; any other attribute starts as an empty string field.
                n.getAttributes().put(a, isMultiValued(a) ? (Object) new ArrayList() : "");
            }
            detailPath = path;
        }
        else if ("rem_attr".equals(doit))
        {
            n.getAttributes().remove(StringUtils.checkString(request.getParameter("node_attr_name"), ""));
            detailPath = path;
        }
        return null;
    }

    /** Writes the spec in a transaction of its own; the message says how it went. */
    private String save() throws AustinException
    {
        // The spec's rows are committed or rolled back on their own; cleanUp in the finally block
        // runs on each path out.
        ctx.getDBContext().useTransaction();
        try
        {
            // 0 is not Spec.DELETE, so this writes the spec as a new version.
            spec.toDB(0);
            ctx.getDBContext().commit();
            return spec.getName() + ": " + ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_CHANGES_HAVE_BEEN_SAVED).toString();
        }
        catch (AustinException e)
        {
            // A failed write is undone, and its message is returned with errorOccurred set so
            // getHTML shows it as an error.
            ctx.getDBContext().rollback();
            errorOccurred = true;
            return e.getMessage();
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }

    private void appendNodeRow(StringBuffer sb, SpecNode n, int pk)
    {
        String path = n.getPath();
        String jsPath = escape(StringUtils.escapeForJS(path));
        int depth = 0;
        // Depth counts the parents up to the root: the root has 0, and a grandchild of the root
        // has 2, giving 40 pixels of indent.
        for (SpecNode p = n.getParent(); p != null; p = p.getParent())
        {
            depth++;
        }
        // The root and grouping nodes get the folder icon and, when editable and not shared, the
        // links to add children.
        boolean grouping = n == spec.getRoot() || n.getAttrType() == BasicTypeEnum.GROUPING_ENUM;
        sb.append("<tr><td nowrap style='padding-left:").append(depth * 20).append("px'>");
        sb.append(ctx.getImageString(grouping ? ResourceList.SPECS_IMAGE_IMG_FOLDER_CLOSED : ResourceList.SPECS_IMAGE_IMG_LEAF, 16, 16, null));
        sb.append(" <a href='#' class=spec_node onclick=\"perform_node_action('detail', '").append(jsPath).append("'); return false;\">")
            .append(escape(n.getName())).append("</a>");
        if (n.getId() == pk)
        {
            sb.append(" <b>[").append(CommonAttributesEnum.PRIMARY_KEY_ENUM.db).append("]</b>");
        }
        if (n.isSharedNode())
        {
            sb.append(" <i>(").append(ctx.getMessage(ResourceList.CATEGORY_INFO_SUB_SPEC)).append(")</i>");
        }
        sb.append("</td><td>").append((n == spec.getRoot()) ? "" : escape(StringUtils.checkString(n.getType(), ""))).append("</td><td nowrap>");
        if (!readOnly)
        {
            // Shared nodes get no add links, since nodes inside a sub-spec are not edited here.
            if (grouping && !n.isSharedNode())
            {
                sb.append(" <a href='#' onclick=\"add_new_node('").append(jsPath).append("'); return false;\">[+]</a>");
                sb.append(" <a href='#' onclick=\"open_subspec_popup('").append(jsPath).append("'); return false;\">[")
                    .append(ctx.getMessage(ResourceList.CATEGORY_INFO_SUB_SPEC)).append("]</a>");
            }
            // The root cannot be moved or deleted, so it gets none of these links.
            if (n != spec.getRoot())
            {
                sb.append(" <a href='#' onclick=\"perform_node_action('move_up', '").append(jsPath).append("'); return false;\">[&uarr;]</a>");
                sb.append(" <a href='#' onclick=\"perform_node_action('move_down', '").append(jsPath).append("'); return false;\">[&darr;]</a>");
                sb.append(" <a href='#' onclick=\"return confirm_node_delete('delete_node', '").append(jsPath).append("', '")
                    .append(jsPath).append("');\">[x]</a>");
            }
        }
        sb.append("</td></tr>\n");
    }

    private void appendDetail(StringBuffer sb, SpecNode n)
    {
        String path = n.getPath();
        String jsPath = escape(StringUtils.escapeForJS(path));
        // Shared nodes are shown read-only even in an editable view.
        boolean edit = !readOnly && !n.isSharedNode();
        sb.append("<br><table class=spec_node_detail border=1 cellspacing=0 cellpadding=3>\n");
        sb.append("<tr><td colspan=3><b>").append(escape(path)).append("</b>");
        if (edit)
        {
            // The hidden detail_path field is written only when the details are editable, so
            // applyDetail takes nothing from a read-only or shared node.
            sb.append("<input type=hidden name=detail_path value=\"").append(escape(path)).append("\">");
        }
        sb.append("</td></tr>\n<tr><td>").append(ctx.getMessage(ResourceList.GENERAL_INFO_NAME)).append("</td><td>");
        sb.append(edit ? "<input type=text name=detail_name size=30 value=\"" + escape(n.getName()) + "\">" : escape(n.getName()));
        sb.append("</td><td></td></tr>\n<tr><td>TYPE</td><td>");
        if (edit)
        {
            sb.append("<select name=detail_type>");
            for (BasicTypeEnum t : types())
            {
                sb.append("<option value=\"").append(t.db).append('"').append(t.db.equals(n.getType()) ? " selected" : "")
                    .append('>').append(escape(t.str)).append("</option>");
            }
            sb.append("</select>");
        }
        else
        {
            sb.append(escape(StringUtils.checkString(n.getType(), "")));
        }
        sb.append("</td><td></td></tr>\n");
        ArrayList missing = new ArrayList();
        // Attributes appear in NODE_ATTRIBUTES order; those the node lacks are collected for the
        // add selector below.
        for (String a : NODE_ATTRIBUTES)
        {
            Object v = n.getAttributes().get(a);
            if (v == null)
            {
                missing.add(a);
                continue;
            }
            sb.append("<tr><td>").append(a).append("</td><td>");
            if (v instanceof Collection)
            {
                // Lists are shown joined and edited in the enumeration popup, in edit or read-only
                // mode.
                sb.append(escape(join((Collection) v))).append(" <a href='#' onclick=\"open_enum_popup('").append(jsPath).append("', '")
                    .append(a).append("', '").append(edit ? "edit" : "readonly").append("'); return false;\">[...]</a>");
            }
            else if (a.equals(SchemaFacetEnum.VALIDATION_RULE_ENUM.db) || a.equals(SchemaFacetEnum.VALUE_RULE_ENUM.db))
            {
                sb.append("<pre>").append(escape(String.valueOf(v))).append("</pre> <a href='#' onclick=\"open_rule_editor('").append(jsPath)
                    .append("', '").append(a).append("', '").append(edit ? "edit" : "view").append("'); return false;\">[...]</a>");
            }
            else if (edit)
            {
                // The field name detail_attr_ followed by the attribute name is the one
                // applyDetail reads back.
                sb.append("<input type=text name=\"detail_attr_").append(a).append("\" size=30 value=\"").append(escape(String.valueOf(v))).append("\">");
            }
            else
            {
                sb.append(escape(String.valueOf(v)));
            }
            sb.append("</td><td>");
            if (edit)
            {
                sb.append("<a href='#' onclick=\"rem_node_detail('").append(jsPath).append("', '").append(a).append("'); return false;\">[x]</a>");
            }
            sb.append("</td></tr>\n");
        }
        if (edit)
        {
            sb.append("<tr><td colspan=2><select name=new_node_attr_name>");
            for (Iterator it = missing.iterator(); it.hasNext();)
            {
                String a = (String) it.next();
                sb.append("<option value=\"").append(a).append("\">").append(a).append("</option>");
            }
            sb.append("</select> <a href='#' onclick=\"add_node_detail('").append(jsPath).append("'); return false;\">[+]</a></td><td></td></tr>\n");
            // This row is left open and is closed by the set_pk link appended below.
            sb.append("<tr><td colspan=3><a href='#' onclick=\"perform_node_action('detail', '").append(jsPath).append("'); return false;\">[OK]</a> ");
        }
        if (!readOnly)
        {
            // a shared (sub spec) node can be the key too: the key a catalog inherits along
            sb.append(edit ? "" : "<tr><td colspan=3>").append("<a href='#' onclick=\"perform_node_action('set_pk', '").append(jsPath)
                .append("'); return false;\">[").append(CommonAttributesEnum.PRIMARY_KEY_ENUM.db).append("]</a></td></tr>\n");
        }
        sb.append("</table>\n");
    }

    public String getFormJS(FuzaoRequest request)
    {
        return "<script language=\"JavaScript\">\n"
            + "function open_enum_popup(path, type, doit)\n{\n"
            + "    window.open('" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_ENUM_POPUP) + "?nodepath=' + encodeURIComponent(path)"
            + " + '&type=' + type + '&doit=' + doit, 'spec_enum_popup', 'width=500,height=500,resizable,scrollbars');\n    return false;\n}\n"
            + "function open_rule_editor(path, type, doit)\n{\n"
            + "    window.open('" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR) + "?nodepath=' + encodeURIComponent(path)"
            + " + '&type=' + type + '&doit=' + doit, 'rule_editor', 'width=700,height=500,resizable,scrollbars');\n    return false;\n}\n"
            + "function open_subspec_popup(path)\n{\n"
            + "    window.open('" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SUB_SPEC_POPUP) + "?nodepath=' + encodeURIComponent(path),"
            + " 'subspec_popup', 'width=500,height=500,resizable,scrollbars');\n    return false;\n}\n"
            + "</script>\n";
    }

    private static BasicTypeEnum[] types()
    {
        // The choices offered in the type selector, in this order.
        return new BasicTypeEnum[] {BasicTypeEnum.STRING_ENUM, BasicTypeEnum.NUMBER_ENUM, BasicTypeEnum.INTEGER_ENUM,
            BasicTypeEnum.DATE_ENUM, BasicTypeEnum.STRING_ENUMERATION_ENUM, BasicTypeEnum.NUMBER_ENUMERATION_ENUM,
            BasicTypeEnum.GROUPING_ENUM, BasicTypeEnum.TIMEZONE_ENUM, BasicTypeEnum.PERIOD_ENUM};
    }

    private static boolean isMultiValued(String a)
    {
        return SchemaFacetEnum.STRING_ENUMERATION_ENUM.db.equals(a) || SchemaFacetEnum.NUMBER_ENUMERATION_ENUM.db.equals(a);
    }

    private static SpecNode findChild(SpecNode parent, String name)
    {
        // A null parent, as with the root's parent, gives null.
        if (parent != null)
        {
            for (SpecNode c : parent.getChildren())
            {
                if (c.getName().equals(name))
                {
                    return c;
                }
            }
        }
        return null;
    }

    private static void rename(SpecNode n, String name)
    {
        n.rename(name);
    }

    private static String join(Collection c)
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = c.iterator(); it.hasNext();)
        {
            // Separates the values with ", ", for example a list of 1, 2 and 3 gives "1, 2, 3"; an
            // empty list gives "".
            sb.append(sb.length() == 0 ? "" : ", ").append(it.next());
        }
        return sb.toString();
    }

    private static String escape(String s)
    {
        // Null becomes an empty string before escaping, so a spec with no name or type shows
        // nothing.
        return StringUtils.escapeForHTML(StringUtils.checkString(s, ""));
    }
}
