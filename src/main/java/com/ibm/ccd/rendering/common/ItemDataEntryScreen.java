/*
 * Renders item data entry inside a div on each plug. plug reads the ids into fields and picks the
 * catalog: the session's current one when no catalog_id is given. show then chooses the hierarchy
 * and the item, saves submitted values in a transaction where the user may, and writes the list of
 * items, the form and the follow-up links. Any exception rolls back the DB transaction and shows
 * its message.
 */
package com.ibm.ccd.rendering.common;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.content.common.CategorySelection;
import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.content.view.ItemNodeView;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.CatalogViewEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.EntryTypeEnum;
import common.enum_.gen.LockObjectEnum;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webobjects.Form;

/**
 * The data entry screen of items: the item of the request's catalog_id and item_id (doit
 * modify_item, view_item: read only), a new item of the category (doit add_item, with category_id
 * or selected_category and category_tree_id or ctr_id), or the items of item_ids or of the
 * category (doit modify_items, edit_category_selection: a list to open them from). Its form shows
 * the attributes of the user's default view that the user's roles may see, as fields ita_&lt;node
 * id&gt; where the user may add or modify items of the catalog, and posts them to the renderer
 * (doit submit_add_item or submit_item_changes), which stores them through ItemAction with its
 * checks. The ids are kept for later plugs of the same widget.
 */
public class ItemDataEntryScreen extends AbstractScreen
{
    private static final String FORM = "item_data_entry_form";

    /**
     * -1 means none. Each id is passed as its checkInt fallback, so a request without it keeps the
     * value of the previous plug.
     */
    private int catalogId = -1;
    private int itemId = -1;
    private int ctrId = -1;
    private int categoryId = -1;
    /**
     * Kept across plugs: only a non-submit doit changes it, so posting the form keeps the mode of
     * the doit that opened it.
     */
    private boolean readOnly;
    /** The items to open (modify_items, edit_category_selection), or null. */
    private int[] itemIds;

    public ItemDataEntryScreen(AustinContext ctx, String type, String name)
    {
        super(ctx, type, name);
    }

    public void plug(FuzaoRequest request, JspWriter out) throws IOException
    {
        catalogId = StringUtils.checkInt(request.getParameter("catalog_id"), catalogId);
        // category_tree_id is preferred, with ctr_id as the alternative; category_id and
        // selected_category are handled the same way below.
        ctrId = StringUtils.checkInt(StringUtils.checkString(request.getParameter("category_tree_id"), request.getParameter("ctr_id")), ctrId);
        categoryId = StringUtils.checkInt(StringUtils.checkString(request.getParameter("category_id"),
            request.getParameter("selected_category")), categoryId);
        itemId = StringUtils.checkInt(request.getParameter("item_id"), itemId);
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        if (debug)
        {
            out.println("<!-- widget " + StringUtils.escapeForHTML(type) + " " + StringUtils.escapeForHTML(name) + " -->");
        }
        out.println("<div class=\"item_data_entry\" id=\"" + StringUtils.escapeForHTML(name) + "\">");
        try
        {
            ICatalog catalog = catalogId < 0 ? SessionBeanBasket.getCtg(ctx).getBean() : ctx.getCatalogMgr().getCatalogById(catalogId);
            if (catalog != null)
            {
                // Stores the id of a catalog taken from the session, so later plugs and the user
                // defined logs form use it.
                catalogId = catalog.getId();
                show(request, out, catalog, doit);
            }
        }
        catch (Exception e)
        {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showError(ctx, StringUtils.escapeForHTML(String.valueOf(e.getMessage()))));
        }
        out.println("</div>");
    }

    private void show(FuzaoRequest request, JspWriter out, ICatalog catalog, String doit) throws Exception
    {
        ICategoryTree tree = (ctrId < 0) ? null : catalog.getCategoryTree(ctrId);
        // A missing hierarchy id, or one the catalog doesn't know, falls back to the primary
        // hierarchy.
        tree = (tree == null) ? catalog.getPrimaryCategoryTree() : tree;
        if ("add_item".equals(doit))
        {
            // add_item forces a new item even when an item id is remembered.
            itemId = -1;
        }
        if ("modify_items".equals(doit) || "edit_category_selection".equals(doit))
        {
            String ids = request.getParameter("item_ids");
            // item_ids is pipe-separated. Without it, the ids come from the selected category of
            // the hierarchy. The list stays in the field for later plugs.
            itemIds = (ids != null) ? toInts(StringUtils.deserialize(ids, "|"))
                : new ItemDataSource(ctx, new CategorySelection(ctx, catalog, tree.getId(), categoryId)).getItemIdSource().getIds();
            // Opens the first listed item unless the request names an item_id itself.
            itemId = (itemIds.length > 0 && request.getParameter("item_id") == null) ? itemIds[0] : itemId;
        }
        if (doit.length() > 0 && !doit.startsWith("submit_"))
        {
            readOnly = "view_item".equals(doit);
        }
        // An id the catalog can't resolve gives null, and nothing more is written; plug still
        // closes the div.
        IItem item = (itemId < 0) ? catalog.newItem() : catalog.getItemById(itemId);
        if (item == null)
        {
            return;
        }
        int group = catalog.getObjectGroupId();
        // Editing needs a modifiable catalog and not read-only mode. Lookup catalogs skip the add
        // or modify right. Existing items must not be master locked, and new items skip the lock
        // check.
        boolean may = catalog.isModifiable() && !readOnly && (catalog.isLkp() || ctx.getSecurityContext().hasAccess(
            itemId < 0 ? ObjectActionInfo.Catalog__add_items : ObjectActionInfo.Catalog__modify_items, group))
            && (itemId < 0 || !ctx.getLockMgr().isMasterLocked(LockObjectEnum.ITEM_ENUM, itemId));
        ArrayList invalid = new ArrayList();
        if (may && ("submit_add_item".equals(doit) || "submit_item_changes".equals(doit)))
        {
            StringBuffer errors = new StringBuffer();
            StringBuffer results = new StringBuffer();
            ctx.getDBContext().useTransaction(true);
            int done = ItemAction.submit_individual(request, ctx, catalog, tree, categoryId, item, doit, errors, results, invalid);
            // A negative result means failure: everything rolls back and the escaped errors are
            // shown, each newline as a line break. Otherwise the commit is followed by taking the
            // item's id, so a newly added item opens in modify mode next time.
            if (done < 0)
            {
                ctx.getDBContext().rollback();
                out.println(UtilBean.showError(ctx, StringUtils.escapeForHTML(errors.toString()).replaceAll("\n", "<br>")));
            }
            else
            {
                ctx.getDBContext().commit();
                itemId = item.getId();
                out.println(UtilBean.showResult(ctx, results.toString()));
            }
        }
        writeList(out, catalog);
        String heading = StringUtils.escapeForHTML(catalog.getName()) + " : " + (itemId < 0
            ? ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_ITEM).toString() : StringUtils.escapeForHTML(item.getPrimaryKey()));
        Form form = new Form(ctx, FORM);
        ItemNodeView view = new ItemNodeView(ctx, request, item, "", ctx.getCtgViewMgr().getDefault(catalog, CatalogViewEnum.ITEM_EDIT_ENUM), form);
        // The doit the form posts next: add for a new item, changes for an existing one.
        view.setDoit(itemId < 0 ? "submit_add_item" : "submit_item_changes");
        view.setInvalidAttribs(invalid);
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_RENDERER)
            + "' onsubmit='return " + form.getJSCheckFunction() + "'>");
        out.println("<input type=hidden name=type value=\"" + StringUtils.escapeForHTML(type) + "\"><input type=hidden name=name value=\""
            + StringUtils.escapeForHTML(name) + "\">");
        out.println(view.displayViewTable(heading, may, false, null, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, request, null));
        if (may)
        {
            out.println("<input type=submit value=\"" + ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_SAVE) + "\">");
        }
        out.println("</form><script language=\"JavaScript\">" + form.getJSValidationCode() + "</script>");
        // Offered only for a saved item with a known category and the add right. The link carries
        // no ids, so it relies on the catalog and category kept in the fields.
        if (itemId >= 0 && categoryId >= 0 && ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__add_items, group))
        {
            out.println("<a href='" + url("add_item") + "'>" + ctx.getMessage(ResourceList.SPEC_INFO_ADD_ANOTHER_ITEM_IN_CATEGORY) + "</a>");
        }
        // The item's user defined logs, as the item screen of cat_add_mod_item opens them.
        if (itemId >= 0 && !catalog.isLkp() && ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__summary_items, group))
        {
            out.println("<form name='user_defined_logs_form' action=\"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_FOR_ENTRY)
                + "\"><input type=hidden name=doit value='edit'><input type=hidden name=udl_container_id value='" + catalogId
                + "'><input type=hidden name=udl_container_type value='" + ContainerTypeEnum.CATALOG_ENUM.db + "'><input type=hidden name=entry_type value='"
                + EntryTypeEnum.ITEM_ENUM.db + "'><input type=hidden name=entry_id value='" + itemId + "'></form>"
                + UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_USER_DEFINED_LOGS), "user_defined_logs_form", true));
        }
    }

    /** The items to open, each a link that opens it in this widget. */
    private void writeList(JspWriter out, ICatalog catalog) throws IOException, AustinException
    {
        // Written only when more than one item is listed; the null check is repeated on each pass.
        for (int i = 0; itemIds != null && itemIds.length > 1 && i < itemIds.length; i++)
        {
            IItem item = catalog.getItemById(itemIds[i]);
            if (item != null)
            {
                String key = StringUtils.escapeForHTML(item.getPrimaryKey());
                // The open item is shown bold and the others link to modify_item with their id.
                out.println((itemIds[i] == itemId) ? "<b>" + key + "</b>" : "<a href='" + url("modify_item") + "&item_id=" + itemIds[i] + "'>" + key + "</a>");
            }
        }
    }

    /** The renderer's URL of this widget with the doit. */
    private String url(String doit)
    {
        // Callers append further parameters, such as item_id, after the doit.
        return Tools.getURL(ctx, ResourceList.PAGE_OBJ_RENDERER) + "?type=" + type + "&name=" + name + "&doit=" + doit;
    }

    private static int[] toInts(ArrayList list)
    {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++)
        {
            // An entry that isn't a number becomes -1.
            ids[i] = StringUtils.checkInt(String.valueOf(list.get(i)), -1);
        }
        return ids;
    }
}
