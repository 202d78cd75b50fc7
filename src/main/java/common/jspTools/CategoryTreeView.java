package common.jspTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.ibm.ccd.content.common.Container;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.content.view.TrigoTreeView;

import common.context.AustinContext;
import common.error.AustinException;
import common.util.StringUtils;

/**
 * The drill-down view of a hierarchy that the category pickers show: JavaScript that builds the
 * page's CatNode objects for the root category, the children of the root and the children of each
 * expanded category (the refocused ones and the categories above them), joined with addChild, and
 * sets cnroot to the root's node. Each node is made with new CatNode("id=..&amp;name=..&amp;..."), its
 * attributes (id, name as HTML, hasChildren, isLatest, isLocalized, hasLocalizedName, dst_ids)
 * URL-encoded; the page's script (tree.js: unflattenAttribs, displayDrillDownNode) reads and shows them.
 * The extra attributes map a category id (as text) to a list: for a hierarchy map, its first entry
 * is the destination ids mapped to the category ("|id|id", dst_ids); for a selection, its entries
 * are the node's further arguments (whether the category is chosen, the ids of the items chosen in it).
 */
public class CategoryTreeView
{
    /** The drill-down of the hierarchy with the categories of the ids (as text) expanded. */
    public static String displayDrillDown(AustinContext ctx, ICategoryTree tree, String[] refocusIds) throws AustinException
    {
        return drillDown(ctx, tree, refocusIds, null, null);
    }

    /** The drill-down of the source hierarchy of a hierarchy map, each category with the destination ids mapped to it. */
    public static String displayDrillDown(AustinContext ctx, ICategoryTree tree, String[] refocusIds, HashMap extraAttribs,
        ICategoryTree destination) throws AustinException
    {
        return drillDown(ctx, tree, refocusIds, null, extraAttribs);
    }

    /**
     * The drill-down of the hierarchy for choosing items of the selection by category: each node
     * also gets nbItems, the number of the selection's items in the category.
     */
    public static String displayDrillDown(AustinContext ctx, ISelection selection, ICategoryTree tree, String[] refocusIds,
        int selectedCategoryId, boolean itemsOnly, HashMap extraAttribs, String dstItemIds, boolean showAll) throws AustinException
    {
        return drillDown(ctx, tree, refocusIds, selection, extraAttribs);
    }

    private static String drillDown(AustinContext ctx, ICategoryTree tree, String[] refocusIds, ISelection selection, HashMap extra)
        throws AustinException
    {
        StringBuffer js = new StringBuffer();
        ICategory root = tree.getRootCategory();
        if (root == null)
        {
            js.append("var cnroot = new CatNode(\"id=-1&name=&hasChildren=false&isLatest=true\");\n");
            return js.toString();
        }
        Set<String> expanded = new HashSet<String>();
        expanded.add(String.valueOf(root.getId()));
        for (int i = 0; refocusIds != null && i < refocusIds.length; i++)
        {
            int id = StringUtils.checkInt(refocusIds[i], -1);
            ICategory c = null;
            try
            {
                c = (id < 0) ? null : tree.getCategory(id);
            }
            catch (AustinException e)
            {
                c = null; // a category no longer in the hierarchy is not expanded
            }
            for (int depth = 0; c != null && depth < 1000; depth++)
            {
                expanded.add(String.valueOf(c.getId()));
                c = c.getParent();
            }
        }
        node(ctx, js, tree, root, selection, tree.getVersionId(), extra);
        js.append("var cnroot = cn_").append(root.getId()).append(";\n");
        addChildren(ctx, js, tree, root, expanded, selection, 0, extra);
        return js.toString();
    }

    private static void addChildren(AustinContext ctx, StringBuffer js, ICategoryTree tree, ICategory parent, Set<String> expanded,
        ISelection selection, int depth, HashMap extra) throws AustinException
    {
        if (!expanded.contains(String.valueOf(parent.getId())) || depth > 1000)
        {
            return;
        }
        List children = parent.getChildren();
        for (Iterator i = children.iterator(); i.hasNext();)
        {
            ICategory child = (ICategory) i.next();
            node(ctx, js, tree, child, selection, tree.getVersionId(), extra);
            js.append("cn_").append(parent.getId()).append(".addChild(cn_").append(child.getId()).append(");\n");
            addChildren(ctx, js, tree, child, expanded, selection, depth + 1, extra);
        }
    }

    private static void node(AustinContext ctx, StringBuffer js, ICategoryTree tree, ICategory c, ISelection selection, int versionId,
        HashMap extra) throws AustinException
    {
        List values = (extra == null) ? null : (List) extra.get(String.valueOf(c.getId()));
        String attribs = "id=" + c.getId() + "&name=" + encode(StringUtils.escapeForHTML(c.getName())) + "&hasChildren="
            + !c.getChildren().isEmpty() + "&isLatest=" + (versionId == Container.LATEST) + "&isLocalized=false&hasLocalizedName=false&dst_ids="
            + ((selection == null && values != null && !values.isEmpty()) ? encode(String.valueOf(values.get(0))) : "");
        js.append("var cn_").append(c.getId()).append(" = new CatNode(\"").append(StringUtils.escapeForJS(attribs)).append("\"");
        for (int i = 0; selection != null && values != null && i < values.size(); i++)
        {
            js.append(", \"").append(StringUtils.escapeForJS(String.valueOf(values.get(i) == null ? "" : values.get(i)))).append("\"");
        }
        js.append(");\n");
        if (selection != null)
        {
            int n = TrigoTreeView.itemsInCategory(ctx, selection.getCatalog(), selection, tree.getId(), c.getId(), versionId).length;
            js.append("cn_").append(c.getId()).append(".nbItems = ").append(n).append(";\n");
        }
    }

    private static String encode(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
