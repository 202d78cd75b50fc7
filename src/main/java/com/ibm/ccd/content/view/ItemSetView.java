package com.ibm.ccd.content.view;

import java.util.ArrayList;
import java.util.Iterator;

import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.ButtonList;
import common.util.StringUtils;

/**
 * The views of a set of items: the paged item list (a row per item with its check box, its primary
 * key opening the item and its first attribute values, and the forms the list's actions post),
 * the item list of the popups, and the bulk forms that edit, clone or add several items at once
 * (a row per item, an input "ita_&lt;row&gt;_&lt;node id&gt;" per attribute; ItemAction.submit_bulk takes them).
 */
public class ItemSetView
{
    /** The number of items one page of an item list shows. */
    private static final int PAGE_SIZE = 50;

    /** The most attribute columns an item list shows beside the primary key. */
    private static final int LIST_ATTRIBUTES = 5;

    /** The number of items one page of the catalog's item list shows. */
    public static int getPageSize(AustinContext ctx, ICatalog catalog)
    {
        return PAGE_SIZE;
    }

    /**
     * The page of the item list that repaginate_start_at_row (0 = the first item) asks for, as a
     * table of the form itm_list_form into html, the paging links into bottom; the forms the list's
     * scripts post (action_items_form back to this page with hidden, the list's own fields;
     * bulk_edit_item_form to the bulk edit page; view_edit_item_form to the item data entry page;
     * category_tree_id_form choosing a hierarchy) go into bottom as well, and the buttons of the
     * actions allowed into buttons: bulk edit where canModify, bulk clone and delete where
     * canCloneOrDelete, copy and move to categories where withCategories. readOnly items are opened
     * to be viewed.
     */
    public static void displayItemListAttributes(FuzaoRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx,
        ItemDataSource src, ISelection selection, int subMenu, String title, boolean readOnly, boolean canModify,
        boolean canCloneOrDelete, boolean withCategories, boolean withSelections, boolean compareVersions, int versionId,
        ICategory category, ButtonList buttons, StringBuffer html, StringBuffer bottom, StringBuffer hidden, StringBuffer script)
        throws AustinException
    {
        int size = src.size();
        int start = Math.max(0, StringUtils.checkInt(request.getParameter("repaginate_start_at_row"), 0));
        if (start >= size)
        {
            start = 0;
        }
        int end = Math.min(size, start + getPageSize(ctx, catalog));
        int[] ids = src.getItemIdSource().getIds();
        ISpec spec = catalog.getSpec();
        ArrayList columns = listColumns(spec);
        String[] headers = new String[columns.size() + 2];
        headers[0] = "";
        headers[1] = ctx.getMessage(ResourceList.GENERAL_INFO_ITEM).toString();
        for (int c = 0; c < columns.size(); c++)
        {
            headers[c + 2] = StringUtils.escapeForHTML(((INode) columns.get(c)).getPath());
        }
        TableBean table = new TableBean(null, ctx, subMenu, title, headers.length, headers, null, "");
        table.dontSort();
        String doit = readOnly && !canModify ? "view_item" : "modify_item";
        for (int r = start; r < end; r++)
        {
            Item item = (Item) catalog.getItemById(ids[r]);
            if (item == null)
            {
                continue;
            }
            String[] cells = new String[headers.length];
            cells[0] = "<input type=checkbox name=itm_chkbox value=" + item.getId() + ">";
            cells[1] = "<a href='' onclick=\"submit_edit_view_item_form('" + doit + "', " + item.getId() + ", " + catalog.getVersionId()
                + "); return false;\">" + StringUtils.escapeForHTML(StringUtils.checkString(item.getPrimaryKey(), "")) + "</a>";
            for (int c = 0; c < columns.size(); c++)
            {
                cells[c + 2] = StringUtils.escapeForHTML(StringUtils.checkString(item.getAttributeValue(((INode) columns.get(c)).getId()), ""));
            }
            table.addRow(cells);
        }
        html.append("<a name=results></a>\n<form name=itm_list_form method=post onsubmit='return true'>\n");
        html.append(table.displayTable()).append("</form>\n");

        String page = Tools.getURL(ctx, subMenu);
        int ctrId = (tree == null) ? -1 : tree.getId();
        int catId = (category == null) ? -1 : category.getId();
        // the paging links post the list's own fields again with another first row
        bottom.append("<form name=repaginate_form method=post action='").append(page).append("'>\n").append(hidden)
            .append("<input type=hidden name=repaginate_start_at_row value=0>\n</form>\n");
        if (start > 0)
        {
            bottom.append(UtilBean.getSubmitButtonJS(ctx, "<< " + (Math.max(0, start - getPageSize(ctx, catalog)) + 1),
                "onclick='document.repaginate_form.repaginate_start_at_row.value=" + Math.max(0, start - getPageSize(ctx, catalog))
                    + "; document.repaginate_form.submit(); return false;'", true, null)).append("&nbsp;\n");
        }
        if (end < size)
        {
            bottom.append(UtilBean.getSubmitButtonJS(ctx, (end + 1) + " >>",
                "onclick='document.repaginate_form.repaginate_start_at_row.value=" + end
                    + "; document.repaginate_form.submit(); return false;'", true, null)).append("\n");
        }
        bottom.append("<form name=action_items_form method=post action='").append(page).append("'>\n").append(hidden)
            .append("<input type=hidden name=action_doit value=''>\n<input type=hidden name=pipe_delim_item_ids value=''>\n")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append(">\n")
            .append("<input type=hidden name=version_id value=").append(catalog.getVersionId()).append(">\n")
            .append("<input type=hidden name=category_tree_id value=").append(ctrId).append(">\n")
            .append("<input type=hidden name=category_id_list value=''>\n</form>\n");
        bottom.append("<form name=bulk_edit_item_form method=post action='").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BULK_EDIT))
            .append("'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=pipe_delim_item_ids value=''>\n")
            .append("<input type=hidden name=items_to_add value=''>\n")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append(">\n")
            .append("<input type=hidden name=category_tree_id value=").append(ctrId).append(">\n")
            .append("<input type=hidden name=selected_category value=").append(catId).append(">\n</form>\n");
        bottom.append("<form name=view_edit_item_form method=post action='").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY))
            .append("'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=item_id value=''>\n")
            .append("<input type=hidden name=version_id value=''>\n")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append(">\n")
            .append("<input type=hidden name=category_tree_id value=").append(ctrId).append(">\n</form>\n");
        if (withCategories)
        {
            bottom.append("<form name=category_tree_id_form onsubmit='return false'>\n<select name=category_tree_id>\n");
            for (Iterator i = catalog.getCategoryTreeList().iterator(); i.hasNext();)
            {
                ICategoryTree t = (ICategoryTree) i.next();
                bottom.append("<option value='").append(t.getId()).append("'").append(t.getId() == ctrId ? " selected" : "").append(">")
                    .append(StringUtils.escapeForHTML(t.getName())).append("</option>\n");
            }
            bottom.append("</select>\n</form>\n");
        }
        if (canModify)
        {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_BULK_EDIT).toString(),
                "onclick='submit_bulk_edit_items_form(); return false;'", true, null));
        }
        if (canCloneOrDelete)
        {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_BULK_CLONE).toString(),
                "onclick='submit_bulk_clone_items_form(); return false;'", true, null));
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                "onclick='submit_rm_items_form(); return false;'", true, null));
        }
        if (withCategories && canModify)
        {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, "Copy to categories", "onclick=\"submit_mv_cp_items_form('copy'); return false;\"",
                true, null));
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, "Move to categories", "onclick=\"submit_mv_cp_items_form('move'); return false;\"",
                true, null));
        }
    }

    /**
     * The item list of a popup: the items (all of them) as a table of the form itm_list_form (a
     * check box each where checkable) into header and body; the form action_items_form, with hidden
     * and the checked ids in pipe_delim_item_ids, into body.
     */
    public static void displayItemPopupAttributes(FuzaoRequest request, ICatalog catalog, AustinContext ctx, ItemDataSource src,
        int subMenu, String title, boolean checkable, ButtonList buttons, StringBuffer header, StringBuffer body, StringBuffer hidden,
        StringBuffer script) throws AustinException
    {
        ArrayList columns = listColumns(catalog.getSpec());
        String[] headers = new String[columns.size() + 2];
        headers[0] = "";
        headers[1] = ctx.getMessage(ResourceList.GENERAL_INFO_ITEM).toString();
        for (int c = 0; c < columns.size(); c++)
        {
            headers[c + 2] = StringUtils.escapeForHTML(((INode) columns.get(c)).getPath());
        }
        TableBean table = new TableBean(null, ctx, subMenu, title, headers.length, headers, null, "");
        table.dontSort();
        int[] ids = src.getItemIdSource().getIds();
        // the ids the opener already holds (posted in pipe_delim_item_ids) are checked
        String picked = StringUtils.checkString(request.getParameter("pipe_delim_item_ids"), "");
        for (int r = 0; r < ids.length; r++)
        {
            Item item = (Item) catalog.getItemById(ids[r]);
            if (item == null)
            {
                continue;
            }
            String[] cells = new String[headers.length];
            cells[0] = checkable ? "<input type=checkbox name=itm_chkbox value=" + item.getId()
                + (("|" + picked + "|").contains("|" + item.getId() + "|") ? " checked>" : ">") : "";
            cells[1] = StringUtils.escapeForHTML(StringUtils.checkString(item.getPrimaryKey(), ""));
            for (int c = 0; c < columns.size(); c++)
            {
                cells[c + 2] = StringUtils.escapeForHTML(StringUtils.checkString(item.getAttributeValue(((INode) columns.get(c)).getId()), ""));
            }
            table.addRow(cells);
        }
        header.append("<form name=itm_list_form onsubmit='return false'>\n");
        body.append(table.displayTable()).append("</form>\n");
        body.append("<form name=action_items_form onsubmit='return false'>\n").append(hidden)
            .append("<input type=hidden name=pipe_delim_item_ids value='").append(StringUtils.escapeForHTML(picked)).append("'>\n</form>\n");
    }

    /**
     * The bulk edit form of the items: a row each with an input per attribute holding its value,
     * posting doit bulk_edit_submit (bulk_edit_icm_submit where icm) with the ids to the bulk edit page.
     */
    public static void displayBulkEdit(FuzaoRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx, ItemDataSource src,
        int subMenu, String title, boolean showType, ICategory category, ButtonList buttons, StringBuffer body, StringBuffer itemIds,
        StringBuffer hidden, StringBuffer script, boolean icm) throws AustinException
    {
        bulkForm(ctx, catalog, tree, src, subMenu, title, showType, buttons, body, itemIds, hidden, script, icm ? "bulk_edit_icm_submit" : "bulk_edit_submit",
            src.size(), true, false);
    }

    /** The bulk clone form: as the bulk edit form, storing each row as a new item (bulk_clone_submit, bulk_clone_icm_submit). */
    public static void displayBulkClone(FuzaoRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx, ItemDataSource src,
        int subMenu, String title, boolean showType, ICategory category, ButtonList buttons, StringBuffer body, StringBuffer itemIds,
        StringBuffer hidden, StringBuffer script, boolean icm) throws AustinException
    {
        bulkForm(ctx, catalog, tree, src, subMenu, title, showType, buttons, body, itemIds, hidden, script,
            icm ? "bulk_clone_icm_submit" : "bulk_clone_submit", src.size(), true, false);
    }

    /** The bulk add form: itemsToAdd empty rows, each with a check box (value its row, 1 = the first) that adds it (bulk_add_submit). */
    public static void displayBulkAdd(FuzaoRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx, ItemDataSource src,
        int subMenu, String title, boolean showType, ICategory category, ButtonList buttons, StringBuffer body, StringBuffer itemIds,
        StringBuffer hidden, StringBuffer script, int itemsToAdd) throws AustinException
    {
        bulkForm(ctx, catalog, tree, src, subMenu, title, showType, buttons, body, itemIds, hidden, script, "bulk_add_submit", itemsToAdd, false, true);
    }

    private static void bulkForm(AustinContext ctx, ICatalog catalog, ICategoryTree tree, ItemDataSource src, int subMenu, String title,
        boolean showType, ButtonList buttons, StringBuffer body, StringBuffer itemIds, StringBuffer hidden, StringBuffer script, String doit,
        int rows, boolean withItems, boolean checkable) throws AustinException
    {
        ISpec spec = catalog.getSpec();
        ArrayList nodes = new ArrayList();
        ArrayList order = (spec == null) ? new ArrayList() : spec.getOrderedAttributeList();
        for (int i = 0; i < order.size(); i++)
        {
            INode node = spec.getINode(StringUtils.checkInt(String.valueOf(order.get(i)), -1));
            if (node != null)
            {
                nodes.add(node);
            }
        }
        String[] headers = new String[nodes.size() + 1];
        headers[0] = "";
        for (int c = 0; c < nodes.size(); c++)
        {
            INode node = (INode) nodes.get(c);
            headers[c + 1] = StringUtils.escapeForHTML(node.getPath())
                + (showType && node.getAttrType() != null ? " (" + StringUtils.escapeForHTML(String.valueOf(node.getAttrType().db)) + ")" : "");
        }
        TableBean table = new TableBean(null, ctx, subMenu, title, headers.length, headers, null, "");
        table.dontSort();
        int[] ids = src.getItemIdSource().getIds();
        StringBuffer pipeIds = new StringBuffer();
        int row = 0;
        for (int r = 0; r < rows; r++)
        {
            IItem item = null;
            if (withItems)
            {
                item = catalog.getItemById(ids[r]);
                if (item == null)
                {
                    continue;
                }
                pipeIds.append(pipeIds.length() == 0 ? "" : "|").append(item.getId());
            }
            row++;
            String[] cells = new String[headers.length];
            cells[0] = checkable ? "<input type=checkbox name=itm_chkbox value=" + row + " checked>" + row
                : StringUtils.escapeForHTML(StringUtils.checkString(item.getPrimaryKey(), ""));
            for (int c = 0; c < nodes.size(); c++)
            {
                INode node = (INode) nodes.get(c);
                String value = (item == null) ? "" : StringUtils.checkString(((Item) item).getAttributeValue(node.getId()), "");
                cells[c + 1] = "<input type=text name=ita_" + row + "_" + node.getId() + " value=\"" + StringUtils.escapeForHTML(value) + "\">";
            }
            table.addRow(cells);
        }
        body.append("<form name=itm_list_form method=post action='").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BULK_EDIT))
            .append("' onsubmit='return true'>\n<input type=hidden name=doit value='").append(doit).append("'>\n")
            .append("<input type=hidden name=pipe_delim_item_ids value='").append(pipeIds).append("'>\n")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append(">\n")
            .append("<input type=hidden name=category_tree_id value=").append(tree == null ? -1 : tree.getId()).append(">\n")
            .append(hidden).append(table.displayTable()).append("</form>\n");
        // the list scripts of the page read the checked ids from this form
        itemIds.append("<form name=action_items_form onsubmit='return false'>\n")
            .append("<input type=hidden name=pipe_delim_item_ids value=''>\n</form>\n");
        // the add form's check of a checked row: its required attributes are filled in
        script.append("function check_item_by_row(row)\n{\n    var f = document.itm_list_form;\n    var s = '';\n");
        for (int c = 0; c < nodes.size(); c++)
        {
            INode node = (INode) nodes.get(c);
            if (StringUtils.checkInt(node.getAttributeValue("MIN_OCCURRENCE"), 0) > 0)
            {
                script.append("    if (isBlank(f['ita_' + row + '_").append(node.getId()).append("'])) s += row + ': ")
                    .append(StringUtils.escapeForJS(node.getPath() + ": " + ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString()))
                    .append("\\n';\n");
            }
        }
        script.append("    return s;\n}\n");
        String submit = checkable ? "check_bulk_add_form()" : "check_bulk_edit_form(\"" + doit + "\")";
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
            "onclick='" + submit + "; return false;'", true, null));
    }

    /** The attributes an item list shows beside the primary key: the first ones of the spec, less the primary key. */
    private static ArrayList listColumns(ISpec spec)
    {
        ArrayList columns = new ArrayList();
        if (spec == null)
        {
            return columns;
        }
        INode pk = spec.getPrimaryKeyNode();
        ArrayList order = spec.getOrderedAttributeList();
        for (int i = 0; i < order.size() && columns.size() < LIST_ATTRIBUTES; i++)
        {
            INode node = spec.getINode(StringUtils.checkInt(String.valueOf(order.get(i)), -1));
            if (node != null && (pk == null || node.getId() != pk.getId()))
            {
                columns.add(node);
            }
        }
        return columns;
    }
}
