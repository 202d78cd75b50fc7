package com.ibm.ccd.content.view;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.List;

import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.content.common.EntireCatalogSelection;
import com.ibm.ccd.content.common.EntryDataGatherer;
import com.ibm.ccd.element.common.DbEntryToEntryMap;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.Query;
import common.db.String2DProcessor;
import common.db.QueryExec;
import common.enum_.gen.SaveEventTypeEnum;
import common.enum_.gen.SelectionTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgCabCategoryAttributesTable;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;
import common.gendb.GenCtgCisCategoryItemSpecTable;
import common.gendb.GenCtgIcmItemCategoryMap;
import common.gendb.GenCtgIcmItemCategoryMapTable;
import common.gendb.GenCtgVerVersion;
import common.locale.ResourceList;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.Checks;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

/**
 * Makes the server of a catalog explorer for the catalog type (CATALOG, CATEGORY_TREE,
 * ORGANIZATION). The server answers the explorer's request (its doit and the explorer's query
 * string: ctgId, or ctgName where the explorer has no id yet, ctrId, verId, selId, fruitful, catId) with JavaScript run in the explorer's hidden
 * frame on its object ctgExplorer: DISPLAY_TREE and REFRESH_MODULE build the tree anew
 * (ctgExplorer.newTree(), then each node of the top level with treeModel.addCategory and
 * treeModel.addItem, then ctgExplorer.setTree) and make the catalog, its hierarchy and selection
 * the session's (those the item pages opened from the explorer work on); BROWSE_CATEGORY adds the child categories and the
 * items of the category catId and renders it again (treeModel.renderNodes). The item actions of its menu store their change (as
 * the item list's move, copy and delete do) and answer the callback the explorer waits for, with the error's text or "":
 * MOVE_ITEM (onItemMove), COPY_ITEM (onItemCopy), REMOVE_ITEM (onItemRemove), DELETE_ITEM (onItemDelete). The category actions of its menu, in a catalog's
 * explorer and a hierarchy's alike, store their change as the category pages do and answer the callback the explorer waits
 * for, with the error's text or "": MOVE_CATEGORY gives the category its new parent (onCategoryMove), COPY_CATEGORY puts a
 * clone under the new parent (a category has one parent; onCategoryCopy), REMOVE_CATEGORY is refused for that reason
 * (onCategoryRemove), DELETE_CATEGORY deletes a leaf (onCategoryDelete). RENDER_CONFIGURATION hands the filter its lists
 * (ctgExplorer.conf.init(versions, selections, trees)), whose choices redraw the tree. BROWSE_TO_CATEGORY_PATH builds the tree anew
 * opened down to the category of its path (names split by the explorer's DB_INTERNAL_PATH_SEP). The search: RENDER_SEARCH
 * names its attributes and shows it, ITEM_SEARCH and CATEGORY_SEARCH (searchStr, searchColumns) answer ctgExplorer.onItemSearch
 * and onCategorySearch, GET_PATHS_FOR_ITEM and GET_PATHS_FOR_CATEGORY search.onGetItemPaths and onGetCategoryPaths. Other
 * requests, and a request the page marked invalid (a role without its screen), answer an error (ctgExplorer.showError).
 */
public class CatalogExplorerServerFactory
{
    public static CatalogExplorerServer getCatalogExplorerServerForCatalogType(String catalogType, AustinContext ctx, FuzaoRequest request)
    {
        return new CatalogExplorerServer(StringUtils.checkString(catalogType, "CATALOG"), ctx, request);
    }

    /** The server of one request of a catalog explorer. */
    public static class CatalogExplorerServer
    {
        /** The separator of the names in a category path (the explorer's CatalogExplorer.DB_INTERNAL_PATH_SEP). */
        private static final String PATH_SEP = "\uF8FF";
        /** The explorer's search shows at most this many results (CatalogExplorerSearch.MAX_RESULT_COUNT). */
        private static final int SEARCH_MAX_RESULT_COUNT = 100;

        private final String catalogType;
        private final AustinContext ctx;
        private final FuzaoRequest request;

        CatalogExplorerServer(String catalogType, AustinContext ctx, FuzaoRequest request)
        {
            this.catalogType = catalogType;
            this.ctx = ctx;
            this.request = request;
        }

        /** Writes the JavaScript that answers the request. */
        public void genJavaScript(Writer out) throws IOException, AustinException
        {
            // the page marks the request invalid for a role without its screen: it gets the refusal, not the tree
            if (!ctx.isValid())
            {
                out.write("ctgExplorer.showError(\"" + js("You do not have privilege to access this page.") + "\");\n");
                return;
            }
            String doit = StringUtils.checkString(request.getParameter("doit"), "DISPLAY_TREE");
            int ctgId = Checks.checkCatalogId(request.getParameter("ctgId"));
            int verId = StringUtils.checkInt(request.getParameter("verId"), 999999999);
            // a new explorer knows its catalog (or hierarchy) by name only
            String name = StringUtils.checkString(request.getParameter("ctgName"), "");
            ICatalog catalog = null;
            if ("CATALOG".equals(catalogType))
            {
                catalog = Checks.isCatalogIdValid(ctgId) ? ctx.getCatalogMgr().getCatalogByIdVersion(ctgId, verId)
                    : ctx.getCatalogMgr().getCatalogByName(name);
            }
            int ctrId = Checks.checkCategoryTreeId(request.getParameter("ctrId"));
            ICategoryTree tree;
            if (Checks.isCategoryTreeIdValid(ctrId))
            {
                tree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(ctrId, verId);
            }
            else if (catalog == null && name.length() > 0 && ctx.getCatalogMgr().getCategoryTreeByName(name) != null)
            {
                tree = ctx.getCatalogMgr().getCategoryTreeByName(name);
            }
            else if (catalog != null)
            {
                tree = catalog.getPrimaryCategoryTree();
            }
            else
            {
                out.write("ctgExplorer.showError(\"" + StringUtils.escapeForJS("No hierarchy given") + "\");\n");
                return;
            }
            int selId = Checks.checkSelectionId(request.getParameter("selId"));
            ISelection selection = (catalog != null && Checks.isSelectionIdValid(selId)) ? ctx.getCatalogMgr().getSelection(ctx, catalog, selId)
                : null;
            boolean fruitful = StringUtils.checkBoolean(request.getParameter("fruitful"), false);
            // a category's Refresh and a search's path link (BROWSE_TO_CATEGORY_PATH) draw the tree anew, opened down to the path's category
            if ("DISPLAY_TREE".equals(doit) || "REFRESH_MODULE".equals(doit) || "BROWSE_TO_CATEGORY_PATH".equals(doit))
            {
                if (catalog != null)
                {
                    // the catalog shown is the session's: the item pages opened from the explorer work on it
                    SessionBeanBasket.getCtg(ctx).setBean(catalog);
                    SessionBeanBasket.getCatTree(ctx).setBean(tree);
                    SessionBeanBasket.getSelectionBean(ctx).setBean((selection != null) ? selection : new EntireCatalogSelection(ctx, catalog));
                }
                out.write("ctgExplorer.ctgId = " + (catalog == null ? -1 : catalog.getId()) + ";\n");
                out.write("ctgExplorer.ctrId = " + tree.getId() + ";\n");
                security(out, catalog, tree);
                out.write("ctgExplorer.newTree();\n");
                out.write("var treeModel = ctgExplorer.treeModel;\n");
                nodes(out, catalog, tree, selection, 0, verId, fruitful);
                if (catalog != null)
                {
                    out.write("treeModel.addCategory(0, " + TrigoTreeView.UNASSIGNED_CATEGORY_ID + ", \"Unassigned\", \"\", \"\", "
                        + TrigoTreeView.itemsInCategory(ctx, catalog, selection, tree.getId(), TrigoTreeView.UNASSIGNED_CATEGORY_ID, verId).length
                        + ", false);\n");
                }
                out.write("ctgExplorer.setTree(ctgExplorer.tree);\n");
                if ("BROWSE_TO_CATEGORY_PATH".equals(doit))
                {
                    browseToPath(out, catalog, tree, selection, verId, fruitful);
                }
            }
            else if ("BROWSE_CATEGORY".equals(doit))
            {
                int catId = StringUtils.checkInt(request.getParameter("catId"), 0);
                out.write("var treeModel = ctgExplorer.treeModel;\n");
                nodes(out, catalog, tree, selection, catId, verId, fruitful);
                if (catId != 0)
                {
                    items(out, catalog, tree, selection, catId, verId);
                }
                out.write("treeModel.renderNodes(treeModel.getCategory(" + catId + "));\n");
            }
            else if ("MOVE_ITEM".equals(doit) || "COPY_ITEM".equals(doit))
            {
                moveItem(out, catalog, "MOVE_ITEM".equals(doit));
            }
            else if ("REMOVE_ITEM".equals(doit))
            {
                removeItem(out, catalog);
            }
            else if ("DELETE_ITEM".equals(doit))
            {
                deleteItem(out, catalog);
            }
            else if ("MOVE_CATEGORY".equals(doit))
            {
                moveCategory(out, catalog, tree, selection, verId);
            }
            else if ("COPY_CATEGORY".equals(doit))
            {
                copyCategory(out, catalog, tree, selection, verId);
            }
            else if ("REMOVE_CATEGORY".equals(doit))
            {
                removeCategory(out, tree);
            }
            else if ("DELETE_CATEGORY".equals(doit))
            {
                deleteCategory(out, tree);
            }
            else if ("RENDER_SEARCH".equals(doit))
            {
                renderSearch(out, catalog, tree);
            }
            else if ("ITEM_SEARCH".equals(doit) || "CATEGORY_SEARCH".equals(doit))
            {
                search(out, doit, catalog, tree, verId);
            }
            else if ("GET_PATHS_FOR_ITEM".equals(doit) || "GET_PATHS_FOR_CATEGORY".equals(doit))
            {
                paths(out, doit, tree, verId);
            }
            else if ("RENDER_CONFIGURATION".equals(doit))
            {
                configuration(out, catalog, tree);
            }
            else
            {
                out.write("ctgExplorer.showError(\"" + js("The explorer cannot do " + doit + " here") + "\");\n");
            }
        }

        /**
         * The explorer's filter: ctgExplorer.conf.init(versions, selections, trees), each a list of [label, value]: the current
         * version (999999999) and the stored ones, newest first (labelled as the version steps label them); the whole catalog
         * ("E|-1|-1") and the catalog's selections that the user may list ("D" or "S", as their type begins, "|selId|treeId");
         * the catalog's hierarchies. A hierarchy's own explorer has its hierarchy's versions only.
         */
        private void configuration(Writer out, ICatalog catalog, ICategoryTree tree) throws IOException, AustinException
        {
            StringBuilder versions = new StringBuilder("[[\"" + js(ctx.getMessage(ResourceList.PERFORMANCE_INFO_CURRENT).toString())
                + "\", \"999999999\"]");
            List rows = ctx.getCatalogMgr().getVersionSummaryForObject((catalog != null) ? catalog : tree);
            // entry 0 is the current version
            for (int i = 1; i < rows.size(); i++)
            {
                GenCtgVerVersion v = (GenCtgVerVersion) rows.get(i);
                versions.append(", [\"" + js(ctx.getDateContext().formatDateAsUserSpecified(v.getDate(), true)
                    + (StringUtils.isEmpty(v.getName()) ? "" : " " + v.getName())) + "\", \"" + v.getId() + "\"]");
            }
            StringBuilder selections = new StringBuilder("[[\"" + js(ctx.getMessage(ResourceList.CATALOG_INFO_ENTIRE_CATALOG).toString())
                + "\", \"E|-1|-1\"]");
            StringBuilder trees = new StringBuilder("[");
            if (catalog != null)
            {
                // the selections as the left pane lists them: [catalog, type, name, id, description, version, hierarchy, group]
                String[][] sels = QueryExec.getSelectionsFullInfoByCompanyHiddenOrderByName(ctx, ctx.getCompanyId(),
                    SelectionTypeEnum.VISIBLESELECTION_ENUM.db);
                for (String[] sel : sels)
                {
                    if (sel[0].equals(Integer.toString(catalog.getId()))
                        && ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Selection__list,
                            Integer.parseInt(sel[7])))
                    {
                        selections.append(", [\"" + js(sel[2]) + "\", \"" + sel[1].charAt(0) + "|" + sel[3] + "|" + sel[6] + "\"]");
                    }
                }
                List ctrs = catalog.getCategoryTreeList();
                for (int i = 0; i < ctrs.size(); i++)
                {
                    ICategoryTree ctr = (ICategoryTree) ctrs.get(i);
                    trees.append((i == 0 ? "" : ", ") + "[\"" + js(ctr.getName()) + "\", \"" + ctr.getId() + "\"]");
                }
            }
            out.write("ctgExplorer.conf.init(" + versions + "], " + (catalog != null ? selections + "]" : "null") + ", "
                + (catalog != null ? trees + "]" : "null") + ");\n");
        }

        /** The user's rights that the explorer's menus ask for: on the catalog and on the hierarchy shown (each in its access control group). */
        private void security(Writer out, ICatalog catalog, ICategoryTree tree) throws IOException
        {
            ISecurityAccessHandler access = (ISecurityAccessHandler) ctx.getSecurityContext();
            int group = (catalog == null) ? -1 : catalog.getObjectGroupId();
            Object[][] rights = {{"addItems", ObjectActionInfo.Catalog__add_items}, {"deleteItems", ObjectActionInfo.Catalog__delete_items},
                {"modifyItems", ObjectActionInfo.Catalog__modify_items}, {"recategorizeItems", ObjectActionInfo.Catalog__recategorize_items},
                {"searchItems", ObjectActionInfo.Catalog__search}, {"editCatalogAttributes", ObjectActionInfo.Catalog__attributes}};
            for (Object[] right : rights)
            {
                out.write("ctgExplorer.security." + right[0] + " = " + (catalog != null && access.hasAccess((Integer) right[1], group)) + ";\n");
            }
            Object[][] treeRights = {{"editCategoryTreeAttributes", ObjectActionInfo.Hierarchy__attributes},
                {"addCategories", ObjectActionInfo.Hierarchy__add_hierarchy_nodes}, {"deleteCategories", ObjectActionInfo.Hierarchy__delete_hierarchy_nodes},
                {"recategorizeCategories", ObjectActionInfo.Hierarchy__recategorize_hierarchy_nodes}};
            for (Object[] right : treeRights)
            {
                out.write("ctgExplorer.security." + right[0] + " = " + access.hasAccess((Integer) right[1], ((IContainer) tree).getObjectGroupId())
                    + ";\n");
            }
        }

        /**
         * The child categories of the category (0: the root categories), each as treeModel.addCategory(parent, id, name, code, path, items, hasChildren);
         * a hierarchy's own explorer (no catalog) lists no items, so it counts none (its item list would have no catalog to show).
         */
        private void nodes(Writer out, ICatalog catalog, ICategoryTree tree, ISelection selection, int catId, int verId, boolean fruitful)
            throws IOException, AustinException
        {
            EntryDataGatherer.OutputData data = TrigoTreeView.browseCategory(ctx, out, tree, catId, catalog, verId, fruitful, selection, true,
                0, -1, true);
            String[][] rows = data.queryResults;
            for (int i = 0; i < rows.length; i++)
            {
                out.write("treeModel.addCategory(" + (catId <= 0 ? 0 : catId) + ", " + rows[i][0] + ", \"" + js(rows[i][2]) + "\", \""
                    + js(rows[i][3]) + "\", \"" + js(rows[i][2]) + "\", " + (catalog == null ? "0" : rows[i][5]) + ", " + (rows[i][4] != null) + ");\n");
            }
        }

        /**
         * MOVE_ITEM: the item itemId leaves the category srcCatId of the hierarchy srcCtrId (-3: it was in none) for the category
         * dstCatId of dstCtrId, answering ctgExplorer.onItemMove(itemId, srcCatId, dstCatId, srcCtgExplorerId, errMsg); COPY_ITEM:
         * the item is also in dstCatId, answering ctgExplorer.onItemCopy(itemId, dstCatId, srcCtgExplorerId, errMsg).
         */
        private void moveItem(Writer out, ICatalog catalog, boolean move) throws IOException
        {
            int itemId = StringUtils.checkInt(request.getParameter("itemId"), -1);
            int srcCatId = StringUtils.checkInt(request.getParameter("srcCatId"), TrigoTreeView.UNASSIGNED_CATEGORY_ID);
            int dstCatId = StringUtils.checkInt(request.getParameter("dstCatId"), -1);
            String errMsg = "";
            try
            {
                ctx.getDBContext().useTransaction();
                Item item = item(catalog, itemId);
                if (move)
                {
                    unmap(item, StringUtils.checkInt(request.getParameter("srcCtrId"), -1), srcCatId);
                }
                item.addToCategoryMapAndCCMCategories(category(request.getParameter("dstCtrId"), dstCatId));
                item.toDB();
                ctx.getDBContext().commit();
            }
            catch (Exception e)
            {
                errMsg = failed(e);
            }
            out.write("ctgExplorer." + (move ? "onItemMove(" + itemId + ", " + srcCatId : "onItemCopy(" + itemId) + ", " + dstCatId + ", \""
                + js(request.getParameter("srcCtgExplorerId")) + "\", \"" + js(errMsg) + "\");\n");
        }

        /**
         * REMOVE_ITEM: the item itemId of the catalog srcCtgId out of the category srcCatId of srcCtrId; answers
         * ctgExplorer.onItemRemove(itemId, srcCatId, isUnassigned, errMsg), isUnassigned when it is then in no category of srcCtrId.
         */
        private void removeItem(Writer out, ICatalog catalog) throws IOException
        {
            int itemId = StringUtils.checkInt(request.getParameter("itemId"), -1);
            int srcCatId = StringUtils.checkInt(request.getParameter("srcCatId"), -1);
            int srcCtrId = StringUtils.checkInt(request.getParameter("srcCtrId"), -1);
            boolean unassigned = false;
            String errMsg = "";
            try
            {
                ctx.getDBContext().useTransaction();
                int srcCtgId = Checks.checkCatalogId(request.getParameter("srcCtgId"));
                Item item = item(Checks.isCatalogIdValid(srcCtgId) ? ctx.getCatalogMgr().getCatalogById(srcCtgId) : catalog, itemId);
                unmap(item, srcCtrId, srcCatId);
                item.toDB();
                ctx.getDBContext().commit();
                unassigned = item.getCategoryIdsForCategoryTreeId(srcCtrId).isEmpty();
            }
            catch (Exception e)
            {
                errMsg = failed(e);
            }
            out.write("ctgExplorer.onItemRemove(" + itemId + ", " + srcCatId + ", " + unassigned + ", \"" + js(errMsg) + "\");\n");
        }

        /** DELETE_ITEM: the item itemId deleted from the catalog; answers ctgExplorer.onItemDelete(itemId, errMsg). */
        private void deleteItem(Writer out, ICatalog catalog) throws IOException
        {
            int itemId = StringUtils.checkInt(request.getParameter("itemId"), -1);
            String errMsg = "";
            try
            {
                ctx.getDBContext().useTransaction();
                item(catalog, itemId).delete();
                ctx.getDBContext().commit();
            }
            catch (Exception e)
            {
                errMsg = failed(e);
            }
            out.write("ctgExplorer.onItemDelete(" + itemId + ", \"" + js(errMsg) + "\");\n");
        }

        /** The catalog's current item of the id; refused when it is not there (deleted meanwhile). */
        private Item item(ICatalog catalog, int itemId) throws AustinException
        {
            Item item = (catalog == null) ? null : (Item) catalog.getItemById(itemId);
            if (item == null)
            {
                throw new AustinException(ctx.getMessage(ResourceList.SPEC_INFO_ITEM_DEL_OR_DOES_NOT_EXIST).toString());
            }
            return item;
        }

        /** The category of the hierarchy (its id as the request gives it). */
        private ICategory category(String ctrId, int catId) throws AustinException
        {
            return ctx.getCatalogMgr().getCategoryTreeById(StringUtils.checkInt(ctrId, -1)).getCategory(catId);
        }

        /** Takes the item out of the category of the hierarchy (not stored yet); none for the unassigned category. */
        private static void unmap(Item item, int ctrId, int catId) throws AustinException
        {
            for (Iterator<DbEntryToEntryMap> m = item.__getEEMs().iterator(); m.hasNext();)
            {
                DbEntryToEntryMap map = m.next();
                if (map.getDstContainerId() == ctrId && map.getDstEntryId() == catId)
                {
                    m.remove();
                }
            }
        }

        /** Undoes the request's writes; the error's text for the explorer. */
        private String failed(Exception e)
        {
            ctx.getDBContext().rollback();
            return StringUtils.checkString(e.getMessage(), e.toString());
        }

        /**
         * MOVE_CATEGORY: the category catToMoveId gets the parent catNewParentId (as the category pages store a parent); the
         * new parent's categories and items go into the explorer's tree (as BROWSE_CATEGORY), then
         * ctgExplorer.onCategoryMove(catToMoveId, catOldParentId, catNewParentId, errMsg), then the old parent is drawn again.
         */
        private void moveCategory(Writer out, ICatalog catalog, ICategoryTree tree, ISelection selection, int verId)
            throws IOException, AustinException
        {
            int catId = StringUtils.checkInt(request.getParameter("catToMoveId"), -1);
            int oldParentId = StringUtils.checkInt(request.getParameter("catOldParentId"), -1);
            int newParentId = StringUtils.checkInt(request.getParameter("catNewParentId"), -1);
            String errMsg = "";
            try
            {
                ctx.getDBContext().useTransaction();
                tree.getCategory(newParentId).addChild(tree.getCategory(catId));
                storeCategories(tree);
                categoryContent(out, catalog, tree, selection, newParentId, verId);
            }
            catch (Exception e)
            {
                errMsg = failed(e);
            }
            out.write("ctgExplorer.onCategoryMove(" + catId + ", " + oldParentId + ", " + newParentId + ", \"" + js(errMsg) + "\");\n");
            out.write("ctgExplorer.treeModel.renderNodes(ctgExplorer.treeModel.getCategory(" + oldParentId + "));\n");
        }

        /**
         * COPY_CATEGORY: a category has one parent here, so the copy is a new category under catNewParentId, the clone of
         * catToCopyId that category_attr makes (its values and item specs, not its items); the new parent's categories and
         * items go into the explorer's tree, then ctgExplorer.onCategoryCopy(the clone's id, catNewParentId, errMsg).
         */
        private void copyCategory(Writer out, ICatalog catalog, ICategoryTree tree, ISelection selection, int verId)
            throws IOException, AustinException
        {
            int catId = StringUtils.checkInt(request.getParameter("catToCopyId"), -1);
            int newParentId = StringUtils.checkInt(request.getParameter("catNewParentId"), -1);
            String errMsg = "";
            try
            {
                ctx.getDBContext().useTransaction();
                ICategory cat = tree.getCategory(catId);
                cat.setIdForClone();
                tree.getCategory(newParentId).addChild(cat);
                storeCategories(tree);
                catId = cat.getId();
                categoryContent(out, catalog, tree, selection, newParentId, verId);
            }
            catch (Exception e)
            {
                errMsg = failed(e);
            }
            out.write("ctgExplorer.onCategoryCopy(" + catId + ", " + newParentId + ", \"" + js(errMsg) + "\");\n");
        }

        /** The category's child categories (all, also where the explorer shows only those with items) and items into the explorer's tree, as BROWSE_CATEGORY adds them. */
        private void categoryContent(Writer out, ICatalog catalog, ICategoryTree tree, ISelection selection, int catId, int verId)
            throws IOException, AustinException
        {
            out.write("var treeModel = ctgExplorer.treeModel;\n");
            nodes(out, catalog, tree, selection, catId, verId, false);
            items(out, catalog, tree, selection, catId, verId);
        }

        /** The category's items (a hierarchy's own explorer: none) into the explorer's tree, each as treeModel.addItem(category, id, name, name). */
        private void items(Writer out, ICatalog catalog, ICategoryTree tree, ISelection selection, int catId, int verId)
            throws IOException, AustinException
        {
            String[][] items = (catalog == null) ? new String[0][] : TrigoTreeView.itemsInCategory(ctx, catalog, selection, tree.getId(), catId, verId);
            for (int i = 0; i < items.length && i < EntryDataGatherer.DEFAULT_MAX_ITEM_ROW_LIMIT; i++)
            {
                out.write("treeModel.addItem(" + catId + ", " + items[i][0] + ", \"" + js(items[i][1]) + "\", \"" + js(items[i][1]) + "\");\n");
            }
        }

        /**
         * REMOVE_CATEGORY: a category here has its one parent (tctg_cat_category.cat_parent_id) and leaves it only for
         * another (MOVE_CATEGORY) or out of the hierarchy (DELETE_CATEGORY), so it is not taken out of catParentId; answers
         * ctgExplorer.onCategoryRemove(catId, catParentId, errMsg) saying so.
         */
        private void removeCategory(Writer out, ICategoryTree tree) throws IOException
        {
            int catId = StringUtils.checkInt(request.getParameter("catId"), -1);
            int parentId = StringUtils.checkInt(request.getParameter("catParentId"), -1);
            String errMsg;
            try
            {
                errMsg = "The category [" + tree.getCategory(catId).getName() + "] has no other parent than [" + tree.getCategory(parentId).getName()
                    + "]: Cut and Paste it into another category, or Delete it.";
            }
            catch (Exception e)
            {
                errMsg = failed(e);
            }
            out.write("ctgExplorer.onCategoryRemove(" + catId + ", " + parentId + ", \"" + js(errMsg) + "\");\n");
        }

        /**
         * DELETE_CATEGORY: the category catId, a leaf (no child category and, in any catalog, no item: else the explorer's
         * text CATALOG_INFO_CANNOT_DELETE_NONEMPTY_CATEGORY), deleted with its values and item specs; answers
         * ctgExplorer.onCategoryDelete(catId, errMsg).
         */
        private void deleteCategory(Writer out, ICategoryTree tree) throws IOException
        {
            int catId = StringUtils.checkInt(request.getParameter("catId"), -1);
            String errMsg = "";
            try
            {
                ctx.getDBContext().useTransaction();
                boolean holdsItems = false;
                for (GenCtgIcmItemCategoryMap m : GenCtgIcmItemCategoryMapTable.getByCategoryTree(ctx, tree.getCategory(catId).getCategoryTreeId()))
                {
                    holdsItems |= (m.getCategoryId() == catId);
                }
                if (holdsItems || GenCtgCatCategoryTable.getChildren(ctx, catId).length > 0)
                {
                    throw new AustinException(ctx.getMessage(ResourceList.CATALOG_INFO_CANNOT_DELETE_NONEMPTY_CATEGORY, new Object[] {
                        ctx.getMessage(ResourceList.GENERAL_INFO_HIERARCHY).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_ITEM).toString()})
                        .toString());
                }
                GenCtgCabCategoryAttributesTable.deleteByCategory(ctx, catId);
                GenCtgCisCategoryItemSpecTable.deleteByCategory(ctx, catId);
                GenCtgCatCategoryTable.delete(ctx, catId);
                ctx.getDBContext().commit();
            }
            catch (Exception e)
            {
                errMsg = failed(e);
            }
            out.write("ctgExplorer.onCategoryDelete(" + catId + ", \"" + js(errMsg) + "\");\n");
        }

        /** Stores the hierarchy's marked categories (its toDB, as category_attr saves) and commits; refused where a category breaks its spec. */
        private void storeCategories(ICategoryTree tree) throws AustinException
        {
            ArrayList errors = new ArrayList();
            tree.toDB(2, errors, SaveEventTypeEnum.OTHER_ENUM);
            if (!errors.isEmpty())
            {
                throw new AustinException(ctx.getMessage(ResourceList.CATEGORY_INFO_PROBLEM_SAVING_CATEGORY).toString() + " "
                    + ItemAction.renderAllErrors(ctx, errors).replace("<br>\n", " "));
            }
            ctx.getDBContext().commit();
        }

        /**
         * Opens the tree just drawn down to the category of the posted path (the names from the top category down, split by
         * CatalogExplorer.DB_INTERNAL_PATH_SEP; "Unassigned" for the items in no category): each category above it gets its
         * children and items and is drawn opened, the category itself too where showChildren is true.
         */
        private void browseToPath(Writer out, ICatalog catalog, ICategoryTree tree, ISelection selection, int verId, boolean fruitful)
            throws IOException, AustinException
        {
            List<Integer> ids = new ArrayList<Integer>();
            try
            {
                GenCtgCatCategory[] all = GenCtgCatCategoryTable.getByTree(ctx, tree.getId());
                int parent = 0;
                for (String name : StringUtils.checkString(request.getParameter("path"), "").split(PATH_SEP))
                {
                    Integer found = (parent == 0 && catalog != null && "Unassigned".equals(name)) ? TrigoTreeView.UNASSIGNED_CATEGORY_ID : null;
                    for (int i = 0; i < all.length && name.length() > 0; i++)
                    {
                        if (((all[i].getParentId() == null) ? 0 : all[i].getParentId().intValue()) == parent && name.equals(all[i].getName()))
                        {
                            found = all[i].getId();
                            break;
                        }
                    }
                    if (found == null)
                    {
                        break;
                    }
                    ids.add(found);
                    parent = found;
                }
            }
            catch (SQLException e)
            {
                throw new AustinException(e);
            }
            int open = StringUtils.checkBoolean(request.getParameter("showChildren"), false) ? ids.size() : ids.size() - 1;
            for (int i = 0; i < open; i++)
            {
                int catId = ids.get(i);
                if (catId != TrigoTreeView.UNASSIGNED_CATEGORY_ID)
                {
                    nodes(out, catalog, tree, selection, catId, verId, fruitful);
                }
                items(out, catalog, tree, selection, catId, verId);
                out.write("treeModel.renderNodes(treeModel.getCategory(" + catId + "));\n");
            }
        }

        /** The names of the attributes the search offers (catalog's primary key and display, hierarchy's primary key, display and path); then the search is shown. */
        private void renderSearch(Writer out, ICatalog catalog, ICategoryTree tree) throws IOException
        {
            ISpec spec = tree.getSpec();
            String[][] names = {{"hierarchyPkAttribute", name(spec == null ? null : spec.getPrimaryKeyNode())},
                {"hierarchyDisplayAttribute", name(((IContainer) tree).getDisplayAttribute())}, {"hierarchyPathAttribute", name(tree.getPathAttribute())},
                {"catalogPkAttribute", name(catalog == null || catalog.getSpec() == null ? null : catalog.getSpec().getPrimaryKeyNode())},
                {"catalogDisplayAttribute", name(catalog == null ? null : ((IContainer) catalog).getDisplayAttribute())}};
            for (String[] n : names)
            {
                out.write("ctgExplorer.search." + n[0] + " = \"" + js(n[1]) + "\";\n");
            }
            out.write("ctgExplorer.search.refresh();\nctgExplorer.search.loaded = true;\nctgExplorer.search.toggleSearch(true);\n");
        }

        /** An attribute's name in the search: its path, or Name where there is none (a container without spec: its entries' names). */
        private String name(INode node)
        {
            return (node == null) ? ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString() : node.getPath();
        }

        /**
         * The items of the catalog (ITEM_SEARCH) or the categories of the hierarchy (CATEGORY_SEARCH) whose primary key, display and/or
         * (categories) path value (searchColumns PK, DISPLAY, PATH, or those joined by _) holds searchStr ('*' any text, case ignored), as
         * {id, name, pk}: one more than the explorer shows at most, so it can say there are more. A category without a value of the
         * attribute is compared by its code (key) or name.
         */
        private void search(Writer out, String doit, ICatalog catalog, ICategoryTree tree, int verId) throws IOException, AustinException
        {
            String columns = StringUtils.checkString(request.getParameter("searchColumns"), "PK");
            String pk = columns.startsWith("PK") ? "Y" : "N";
            String display = (columns.indexOf("DISPLAY") >= 0) ? "Y" : "N";
            String path = (columns.indexOf("PATH") >= 0) ? "Y" : "N";
            String pattern = StringUtils.toSqlUpperCase("%" + StringUtils.replaceString(StringUtils.escapeSqlLike(request.getParameter("searchStr")), "*", "%") + "%");
            Integer ver = Integer.valueOf(verId);
            boolean items = "ITEM_SEARCH".equals(doit);
            String[][] rows = new String[0][];
            if (items && catalog != null)
            {
                rows = (String[][]) new Query(ctx, "select itm_id, coalesce(disp, itm_primary_key), itm_primary_key from (select itm_id, itm_primary_key,"
                    + " (select max(ita_value) from tctg_ita_item_attributes where ita_item_id = itm_id and ita_node_id = ? and ita_version_id <= ?"
                    + " and (ita_next_version_id > ? or ita_next_version_id = 999999999)) disp from tctg_itm_item where itm_company_id = ?"
                    + " and itm_catalog_id = ? and itm_version_id <= ? and (itm_next_version_id > ? or itm_next_version_id = 999999999))"
                    + " where (? = 'Y' and upper(itm_primary_key) like ? escape '\\') or (? = 'Y' and upper(disp) like ? escape '\\')"
                    + " order by itm_primary_key, itm_id", new Object[] {id(((IContainer) catalog).getDisplayAttribute()), ver, ver,
                        Integer.valueOf(ctx.getCompanyId()), Integer.valueOf(catalog.getId()), ver, ver, pk, pattern, display, pattern})
                    .execute(String2DProcessor.inst());
            }
            else if (!items)
            {
                String value = "(select max(cab_value) from tctg_cab_category_attributes where cab_category_id = cat_id and cab_node_id = ?)";
                rows = (String[][]) new Query(ctx, "select cat_id, cat_name, pkv from (select cat_id, cat_name, coalesce(" + value + ", cat_code, cat_name) pkv,"
                    + " coalesce(" + value + ", cat_name) disp, coalesce(" + value + ", cat_name) path from tctg_cat_category where cat_ctr_id = ?)"
                    + " where (? = 'Y' and upper(pkv) like ? escape '\\') or (? = 'Y' and upper(disp) like ? escape '\\')"
                    + " or (? = 'Y' and upper(path) like ? escape '\\') order by cat_name, cat_id", new Object[] {id(tree.getSpec() == null ? null
                        : tree.getSpec().getPrimaryKeyNode()), id(((IContainer) tree).getDisplayAttribute()), id(tree.getPathAttribute()),
                        Integer.valueOf(tree.getId()), pk, pattern, display, pattern, path, pattern}).execute(String2DProcessor.inst());
            }
            StringBuilder objs = new StringBuilder();
            for (int i = 0; i < rows.length && i <= SEARCH_MAX_RESULT_COUNT; i++)
            {
                objs.append(i == 0 ? "" : ", ").append("{id: " + rows[i][0] + ", name: \"" + js(rows[i][1]) + "\", pk: \"" + js(rows[i][2]) + "\"}");
            }
            out.write("ctgExplorer." + (items ? "onItemSearch" : "onCategorySearch") + "([" + objs + "], true);\n");
        }

        /**
         * The paths in the hierarchy of the item's categories (GET_PATHS_FOR_ITEM, itemId; none: the item is in no category) or of the
         * category (GET_PATHS_FOR_CATEGORY, catId): the names and the ids from the top category down, split by PATH_SEP.
         */
        private void paths(Writer out, String doit, ICategoryTree tree, int verId) throws IOException, AustinException
        {
            boolean item = "GET_PATHS_FOR_ITEM".equals(doit);
            int id = StringUtils.checkInt(request.getParameter(item ? "itemId" : "catId"), -1);
            Integer ver = Integer.valueOf(verId);
            String[][] cats = item ? (String[][]) new Query(ctx, "select icm_category_id from tctg_icm_item_category_map where icm_item_id = ?"
                + " and icm_category_tree_id = ? and icm_version_id <= ? and (icm_next_version_id > ? or icm_next_version_id = 999999999)"
                + " order by icm_category_id", new Object[] {Integer.valueOf(id), Integer.valueOf(tree.getId()), ver, ver})
                .execute(String2DProcessor.inst()) : new String[][] {{String.valueOf(id)}};
            StringBuilder names = new StringBuilder();
            StringBuilder ids = new StringBuilder();
            try
            {
                for (int i = 0; i < cats.length; i++)
                {
                    String namePath = null;
                    String idPath = null;
                    // walks up to the top category; the count guards a broken chain
                    GenCtgCatCategory c = GenCtgCatCategoryTable.getById(ctx, Integer.parseInt(cats[i][0]));
                    for (int depth = 0; c != null && depth < 1000; depth++)
                    {
                        namePath = c.getName() + (namePath == null ? "" : PATH_SEP + namePath);
                        idPath = c.getId() + (idPath == null ? "" : PATH_SEP + idPath);
                        c = (c.getParentId() == null) ? null : GenCtgCatCategoryTable.getById(ctx, c.getParentId().intValue());
                    }
                    if (idPath != null)
                    {
                        names.append(names.length() == 0 ? "\"" : ", \"").append(js(namePath)).append("\"");
                        ids.append(ids.length() == 0 ? "\"" : ", \"").append(idPath).append("\"");
                    }
                }
            }
            catch (SQLException e)
            {
                throw new AustinException(e);
            }
            // the paths shown are the names, as the paths that browse to the category are
            out.write("ctgExplorer.search." + (item ? "onGetItemPaths" : "onGetCategoryPaths") + "(" + id + ", [" + names + "], [" + names
                + "], [" + ids + "]" + (item ? ", \"\"" : "") + ");\n");
        }

        /** The id of an attribute, -1 for none. */
        private static Integer id(INode node)
        {
            return Integer.valueOf(node == null ? -1 : node.getId());
        }

        private static String js(String s)
        {
            return StringUtils.escapeForJS(StringUtils.checkString(s, ""));
        }
    }
}
