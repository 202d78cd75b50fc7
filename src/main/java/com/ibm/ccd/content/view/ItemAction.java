package com.ibm.ccd.content.view;

import java.util.ArrayList;
import java.util.Iterator;

import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.common.ItemSet;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.element.common.DbEntryToEntryMap;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.util.Checks;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

/**
 * The actions on items from the item pages. submit_individual takes an item's form: the value of
 * each attribute of the catalog's spec comes as request parameter "ita_&lt;node id&gt;"; a required
 * attribute (MIN_OCCURRENCE of 1 or more) left empty, or a value that is not of the attribute's
 * type, is refused and nothing is stored. Only the attributes that the form's view and the user's
 * catalog access privileges let the user edit are taken (EntryNodeView.userAttributes).
 */
public class ItemAction
{
    /** The node attribute that says how many values an attribute needs at least. */
    private static final String MIN_OCCURRENCE = "MIN_OCCURRENCE";

    /**
     * Adds (submit_add_item, submit_clone_item), modifies (submit_item_changes) or deletes
     * (submit_del_item) the item. Returns 0 after an add, 1 after a change, 2 after a delete and -1
     * when the values were refused (the refused nodes go to invalidNodes, the messages to errors).
     */
    public static int submit_individual(FuzaoRequest request, AustinContext ctx, ICatalog catalog, ICategoryTree categoryTree,
        int selectedCategory, IItem item, String doit, StringBuffer errors, StringBuffer results, ArrayList invalidNodes)
        throws AustinException, java.sql.SQLException
    {
        if ("submit_del_item".equals(doit))
        {
            ((Item) item).delete();
            results.append("Deleted");
            return 2;
        }
        Item it = (Item) item;
        ISpec spec = catalog.getSpec();
        java.util.Map editable = EntryNodeView.userAttributes(ctx, entryView(ctx, request, catalog), catalog);
        ArrayList order = spec.getOrderedAttributeList();
        for (int i = 0; i < order.size(); i++)
        {
            int nodeId = StringUtils.checkInt(String.valueOf(order.get(i)), -1);
            INode node = spec.getINode(nodeId);
            String param = "ita_" + nodeId;
            if (node == null || request.getParameter(param) == null
                || (editable != null && !Boolean.TRUE.equals(editable.get(Integer.valueOf(nodeId)))))
            {
                continue;
            }
            String value = request.getParameter(param).trim();
            String problem = check(node, value);
            if (problem != null)
            {
                invalidNodes.add(node);
                errors.append(node.getPath()).append(": ").append(problem).append("\n");
            }
            it.setAttributeValue(nodeId, value);
        }
        // required attributes the form did not send
        for (int i = 0; i < order.size(); i++)
        {
            int nodeId = StringUtils.checkInt(String.valueOf(order.get(i)), -1);
            INode node = spec.getINode(nodeId);
            if (node != null && !invalidNodes.contains(node) && isRequired(node) && it.getAttributeValue(nodeId) == null)
            {
                invalidNodes.add(node);
                errors.append(node.getPath()).append(": ").append(ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString()).append("\n");
            }
        }
        if (!invalidNodes.isEmpty())
        {
            return -1;
        }
        INode pk = spec.getPrimaryKeyNode();
        if (pk != null)
        {
            it.setPrimaryKey(it.getAttributeValue(pk.getId()));
        }
        boolean adding = item.getId() < 0 || !"submit_item_changes".equals(doit);
        if (adding && item.getId() >= 0)
        {
            item.setId(-1);
        }
        if (adding && selectedCategory >= 0 && categoryTree != null && categoryTree.getCategory(selectedCategory) != null)
        {
            item.addToCategoryMapAndCCMCategories(categoryTree.getCategory(selectedCategory));
        }
        it.toDB();
        results.append(ctx.getMessage(ResourceList.GENERAL_INFO_SAVED_SUCCESSFULLY).toString());
        return adding ? 0 : 1;
    }

    /**
     * The view the item form shows (the item edit sub-view of the request's ctg_view_id, else of the
     * user's default view of the catalog), as the form page chooses it.
     */
    private static com.ibm.ccd.content.interfaces.ICtgView entryView(AustinContext ctx, FuzaoRequest request, ICatalog catalog)
        throws AustinException
    {
        int viewId = Checks.checkCtgViewId(request.getParameter("ctg_view_id"));
        if (Checks.isCtgViewIdValid(viewId))
        {
            return ctx.getCtgViewMgr().getById(catalog, viewId, common.enum_.gen.CatalogViewEnum.ITEM_EDIT_ENUM, true);
        }
        return ctx.getCtgViewMgr().getDefault(catalog, common.enum_.gen.CatalogViewEnum.ITEM_EDIT_ENUM);
    }

    /** The messages of the refused attributes (INode), one a line. */
    public static String renderAllErrors(AustinContext ctx, ArrayList invalidNodes)
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = invalidNodes.iterator(); i.hasNext();)
        {
            Object o = i.next();
            String text = (o instanceof INode) ? ((INode) o).getPath() : String.valueOf(o);
            sb.append(StringUtils.escapeForHTML(text)).append(": ")
                .append(ctx.getMessage(ResourceList.CATEGORY_INFO_VALIDATION).toString()).append("<br>\n");
        }
        return sb.toString();
    }

    /**
     * The action that an item list's action form posts (action_doit) on the items of
     * pipe_delim_item_ids of the catalog catalog_id: rm_items deletes them; cp_items puts them also
     * into the categories of category_id_list (pipe-delimited) of the hierarchy category_tree_id;
     * mv_items and recategorize_items take them out of that hierarchy's categories and put them into
     * those. Returns the result to show (HTML), "" where no action was posted.
     */
    public static String doAction(FuzaoRequest request, AustinContext ctx) throws AustinException
    {
        String action = StringUtils.checkString(request.getParameter("action_doit"), "");
        if (!"rm_items".equals(action) && !"cp_items".equals(action) && !"mv_items".equals(action)
            && !"recategorize_items".equals(action))
        {
            return "";
        }
        int ctgId = Checks.checkCatalogId(request.getParameter("catalog_id"));
        ICatalog catalog = Checks.isCatalogIdValid(ctgId) ? ctx.getCatalogMgr().getCatalogById(ctgId)
            : SessionBeanBasket.getCtg(ctx).getBean();
        ArrayList ids = StringUtils.deserialize(StringUtils.checkString(request.getParameter("pipe_delim_item_ids"), ""), "|");
        int done = 0;
        if ("rm_items".equals(action))
        {
            for (Iterator i = ids.iterator(); i.hasNext();)
            {
                IItem item = catalog.getItemById(StringUtils.checkInt(String.valueOf(i.next()), -1));
                if (item != null)
                {
                    ((Item) item).delete();
                    done++;
                }
            }
            return UtilBean.showResult(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_SAVED_SUCCESSFULLY).toString() + " (" + done + ")");
        }
        // the hierarchy select's value may carry more than the id: "id|..."
        String treeValue = StringUtils.checkString(request.getParameter("category_tree_id"), "");
        int bar = treeValue.indexOf('|');
        int ctrId = StringUtils.checkInt((bar < 0) ? treeValue : treeValue.substring(0, bar), -1);
        ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeById(ctrId);
        ArrayList categories = new ArrayList();
        ArrayList catIds = StringUtils.deserialize(StringUtils.checkString(request.getParameter("category_id_list"), ""), "|");
        for (Iterator i = catIds.iterator(); i.hasNext();)
        {
            categories.add(tree.getCategory(StringUtils.checkInt(String.valueOf(i.next()), -1)));
        }
        for (Iterator i = ids.iterator(); i.hasNext();)
        {
            Item item = (Item) catalog.getItemById(StringUtils.checkInt(String.valueOf(i.next()), -1));
            if (item == null)
            {
                continue;
            }
            if (!"cp_items".equals(action))
            {
                for (Iterator m = item.__getEEMs().iterator(); m.hasNext();)
                {
                    if (((DbEntryToEntryMap) m.next()).getDstContainerId() == ctrId)
                    {
                        m.remove();
                    }
                }
            }
            for (Iterator c = categories.iterator(); c.hasNext();)
            {
                item.addToCategoryMapAndCCMCategories((ICategory) c.next());
            }
            item.toDB();
            done++;
        }
        return UtilBean.showResult(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_SAVED_SUCCESSFULLY).toString() + " (" + done + ")");
    }

    /** The set of the catalog's current items of the ids (pipe-delimited; null for none), in their order. */
    public static ItemSet buildItemSet(AustinContext ctx, ICatalog catalog, String pipeDelimitedIds) throws AustinException
    {
        ArrayList items = new ArrayList();
        ArrayList ids = StringUtils.deserialize(StringUtils.checkString(pipeDelimitedIds, ""), "|");
        for (Iterator i = ids.iterator(); i.hasNext();)
        {
            IItem item = catalog.getItemById(StringUtils.checkInt(String.valueOf(i.next()), -1));
            if (item != null)
            {
                items.add(item);
            }
        }
        return new ItemSet(ctx, catalog, items, true);
    }

    /**
     * Takes a bulk form (ItemSetView.displayBulkEdit/Clone/Add): the value of each attribute of the
     * item of row r (1 = the first of items; null entries are rows not to store) comes as
     * "ita_&lt;r&gt;_&lt;node id&gt;", checked as in submit_individual. The edit forms change the items, the
     * clone and add forms store new ones (a new item goes into the category where one is given).
     * Nothing is stored when a value of any row is refused: then the messages go to errors, the
     * refused items to the request attribute "error_items" and null is returned; else the stored
     * items are returned.
     */
    public static ArrayList submit_bulk(FuzaoRequest request, AustinContext ctx, ICatalog catalog, ICategoryTree categoryTree,
        ICategory category, ArrayList items, String doit, StringBuffer errors, StringBuffer results) throws AustinException
    {
        ISpec spec = catalog.getSpec();
        ArrayList order = (spec == null) ? new ArrayList() : spec.getOrderedAttributeList();
        java.util.Map editable = EntryNodeView.userAttributes(ctx,
            ctx.getCtgViewMgr().getDefault(catalog, common.enum_.gen.CatalogViewEnum.BULK_EDIT_ENUM), catalog);
        ArrayList refused = new ArrayList();
        ArrayList stored = new ArrayList();
        for (int row = 1; row <= items.size(); row++)
        {
            Item item = (Item) items.get(row - 1);
            if (item == null)
            {
                continue;
            }
            ArrayList invalid = new ArrayList();
            for (int i = 0; i < order.size(); i++)
            {
                int nodeId = StringUtils.checkInt(String.valueOf(order.get(i)), -1);
                INode node = spec.getINode(nodeId);
                String value = (editable != null && !Boolean.TRUE.equals(editable.get(Integer.valueOf(nodeId)))) ? null
                    : request.getParameter("ita_" + row + "_" + nodeId);
                if (node == null)
                {
                    continue;
                }
                if (value != null)
                {
                    value = value.trim();
                    String problem = check(node, value);
                    if (problem != null)
                    {
                        invalid.add(node);
                        errors.append(row).append(": ").append(node.getPath()).append(": ").append(problem).append("\n");
                    }
                    item.setAttributeValue(nodeId, value);
                }
                else if (isRequired(node) && item.getAttributeValue(nodeId) == null)
                {
                    invalid.add(node);
                    errors.append(row).append(": ").append(node.getPath()).append(": ")
                        .append(ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString()).append("\n");
                }
            }
            if (invalid.isEmpty())
            {
                stored.add(item);
            }
            else
            {
                refused.add(item);
            }
        }
        if (!refused.isEmpty())
        {
            request.setAttribute("error_items", refused);
            return null;
        }
        INode pk = (spec == null) ? null : spec.getPrimaryKeyNode();
        boolean adding = !doit.startsWith("bulk_edit");
        for (Iterator i = stored.iterator(); i.hasNext();)
        {
            Item item = (Item) i.next();
            if (pk != null)
            {
                item.setPrimaryKey(item.getAttributeValue(pk.getId()));
            }
            if (adding && item.getId() >= 0)
            {
                item.setId(-1);
            }
            if (adding && category != null)
            {
                item.addToCategoryMapAndCCMCategories(category);
            }
            item.toDB();
        }
        results.append(ctx.getMessage(ResourceList.GENERAL_INFO_SAVED_SUCCESSFULLY).toString()).append(" (").append(stored.size())
            .append(")");
        return stored;
    }

    private static boolean isRequired(INode node)
    {
        return StringUtils.checkInt(node.getAttributeValue(MIN_OCCURRENCE), 0) > 0;
    }

    /** Why the value does not fit the attribute, or null when it does. */
    private static String check(INode node, String value)
    {
        if (value.length() == 0)
        {
            return isRequired(node) ? "a value is required" : null;
        }
        BasicTypeEnum type = node.getAttrType();
        try
        {
            if (type == BasicTypeEnum.INTEGER_ENUM)
            {
                Long.parseLong(value);
            }
            else if (type == BasicTypeEnum.NUMBER_ENUM)
            {
                Double.parseDouble(value);
            }
        }
        catch (NumberFormatException e)
        {
            return "\"" + value + "\" is not a valid " + (type == BasicTypeEnum.INTEGER_ENUM ? "integer" : "number");
        }
        return null;
    }
}
