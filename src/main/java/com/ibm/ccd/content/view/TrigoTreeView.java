package com.ibm.ccd.content.view;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.ccd.content.common.EntryDataGatherer;
import com.ibm.ccd.content.common.ItemSecurity;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.IItemProcessor;
import com.ibm.ccd.content.interfaces.ISelection;

import common.context.AustinContext;
import common.db.Query;
import common.db.String2DProcessor;
import common.error.AustinException;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;
import common.security.ObjectActionInfo;
import common.util.Checks;

/**
 * Browses a hierarchy for the explorer trees: the child categories of a node with their item
 * counts, and the items in a node, of one catalog (or of all the company's catalogs) and, where a
 * selection is given, of its items only. The category id -3 stands for the items in no category
 * of the hierarchy; a category id of 0 or less for the top of the hierarchy (its root categories).
 */
public class TrigoTreeView
{
    /** The category id that stands for the items in no category of the hierarchy. */
    public static final int UNASSIGNED_CATEGORY_ID = -3;

    /**
     * The child categories of the category, ordered by name, from start (0 = the first) at most
     * count of them: rows [id, parent id, name, code, "Y" where it has children (else null), item
     * count]. With fruitful, categories with no items in them or below them are left out.
     */
    public static EntryDataGatherer.OutputData browseCategory(AustinContext ctx, Writer out, ICategoryTree tree, int catId,
        ICatalog catalog, int versionId, boolean fruitful, ISelection selection, boolean withItemCounts, int start, int count,
        boolean simpleQuery) throws AustinException
    {
        try
        {
            GenCtgCatCategory[] all = GenCtgCatCategoryTable.getByTree(ctx, tree.getId());
            Map<Integer, List<GenCtgCatCategory>> children = childrenByParent(all);
            Map<Integer, Integer> direct = itemCounts(ctx, catalog, selection, tree.getId(), versionId);
            List<String[]> rows = new ArrayList<String[]>();
            List<GenCtgCatCategory> kids = children.get(Integer.valueOf(catId <= 0 ? 0 : catId));
            if (kids != null)
            {
                for (GenCtgCatCategory c : kids)
                {
                    if (fruitful && subtreeCount(c.getId(), children, direct, 0) == 0)
                    {
                        continue;
                    }
                    Integer n = direct.get(Integer.valueOf(c.getId()));
                    rows.add(new String[] {String.valueOf(c.getId()), (c.getParentId() == null) ? "0" : c.getParentId().toString(),
                        c.getName(), (c.getCode() == null) ? c.getName() : c.getCode(),
                        children.containsKey(Integer.valueOf(c.getId())) ? "Y" : null, String.valueOf(n == null ? 0 : n.intValue())});
                }
            }
            int from = Math.max(0, Math.min(start, rows.size()));
            int to = (count < 0) ? rows.size() : Math.min(rows.size(), from + count);
            return new EntryDataGatherer.OutputData(rows.subList(from, to).toArray(new String[0][]), rows.size());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Hands the items in the category (UNASSIGNED_CATEGORY_ID: in no category of the hierarchy) to
     * the processor, by primary key: first their number, then those from start (0 = the first), at
     * most count of them, each with its id, primary key and display text (the primary key).
     */
    public static void queryAndProcessItemData(AustinContext ctx, ICatalog catalog, ISelection selection, int ctrId, int catId,
        int versionId, IItemProcessor processor, int start, int count, boolean simpleQuery) throws AustinException, IOException
    {
        String[][] items = itemsInCategory(ctx, catalog, selection, ctrId, catId, versionId);
        processor.preProcess(items.length);
        Map<Integer, ItemSecurity> security = new HashMap<Integer, ItemSecurity>();
        int to = (count < 0) ? items.length : Math.min(items.length, Math.max(0, start) + count);
        for (int i = Math.max(0, start); i < to; i++)
        {
            processor.processItem(Integer.parseInt(items[i][0]), items[i][1], items[i][1],
                securityOf(ctx, Integer.parseInt(items[i][2]), security));
        }
        processor.postProcess();
    }

    /**
     * The items in the category of the hierarchy (UNASSIGNED_CATEGORY_ID: in none of its
     * categories), of the catalog (null: of all the company's catalogs) and of the selection (null:
     * all), by primary key: rows [item id, primary key, catalog id].
     */
    public static String[][] itemsInCategory(AustinContext ctx, ICatalog catalog, ISelection selection, int ctrId, int catId,
        int versionId) throws AustinException
    {
        Integer ver = Integer.valueOf(versionId);
        boolean unassigned = (catId == UNASSIGNED_CATEGORY_ID);
        String sql = "select itm_id, itm_primary_key, itm_catalog_id from tctg_itm_item where itm_company_id = ?"
            + " and (itm_catalog_id = ? or ? < 0) and itm_version_id <= ? and (itm_next_version_id > ? or itm_next_version_id = 999999999)"
            + " and itm_id " + (unassigned ? "not in" : "in") + " (select icm_item_id from tctg_icm_item_category_map"
            + " where icm_category_tree_id = ?" + (unassigned ? "" : " and icm_category_id = ?")
            + " and icm_version_id <= ? and (icm_next_version_id > ? or icm_next_version_id = 999999999))"
            + " order by itm_primary_key, itm_id";
        Integer ctg = Integer.valueOf(catalog == null ? -1 : catalog.getId());
        Object[] params = unassigned
            ? new Object[] {Integer.valueOf(ctx.getCompanyId()), ctg, ctg, ver, ver, Integer.valueOf(ctrId), ver, ver}
            : new Object[] {Integer.valueOf(ctx.getCompanyId()), ctg, ctg, ver, ver, Integer.valueOf(ctrId), Integer.valueOf(catId), ver, ver};
        String[][] rows = (String[][]) new Query(ctx, sql, params).execute(String2DProcessor.inst());
        Set<String> chosen = selectedIds(selection);
        if (chosen == null)
        {
            return rows;
        }
        List<String[]> kept = new ArrayList<String[]>();
        for (int i = 0; i < rows.length; i++)
        {
            if (chosen.contains(rows[i][0]))
            {
                kept.add(rows[i]);
            }
        }
        return kept.toArray(new String[0][]);
    }

    /** The ids (as text) of the selection's items, or null for no selection. */
    private static Set<String> selectedIds(ISelection selection) throws AustinException
    {
        if (selection == null)
        {
            return null;
        }
        Set<String> ids = new HashSet<String>();
        int[] all = selection.getItemSet(true).getIdSource().getIds();
        for (int i = 0; i < all.length; i++)
        {
            ids.add(String.valueOf(all[i]));
        }
        return ids;
    }

    /** The number of items directly in each category of the hierarchy, by category id. */
    private static Map<Integer, Integer> itemCounts(AustinContext ctx, ICatalog catalog, ISelection selection, int ctrId, int versionId)
        throws AustinException
    {
        Integer ver = Integer.valueOf(versionId);
        Integer ctg = Integer.valueOf(catalog == null ? -1 : catalog.getId());
        String[][] rows = (String[][]) new Query(ctx, "select icm_category_id, itm_id from tctg_icm_item_category_map, tctg_itm_item"
            + " where icm_category_tree_id = ? and icm_version_id <= ? and (icm_next_version_id > ? or icm_next_version_id = 999999999)"
            + " and itm_id = icm_item_id and itm_company_id = ? and (itm_catalog_id = ? or ? < 0) and itm_version_id <= ?"
            + " and (itm_next_version_id > ? or itm_next_version_id = 999999999)",
            new Object[] {Integer.valueOf(ctrId), ver, ver, Integer.valueOf(ctx.getCompanyId()), ctg, ctg, ver, ver})
            .execute(String2DProcessor.inst());
        Set<String> chosen = selectedIds(selection);
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int i = 0; i < rows.length; i++)
        {
            if (chosen != null && !chosen.contains(rows[i][1]))
            {
                continue;
            }
            Integer cat = Integer.valueOf(rows[i][0]);
            Integer n = counts.get(cat);
            counts.put(cat, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
        }
        return counts;
    }

    /** The categories by the id of their parent (0 for the root categories), each list by name. */
    private static Map<Integer, List<GenCtgCatCategory>> childrenByParent(GenCtgCatCategory[] all)
    {
        Map<Integer, List<GenCtgCatCategory>> children = new HashMap<Integer, List<GenCtgCatCategory>>();
        for (int i = 0; i < all.length; i++)
        {
            Integer parent = (all[i].getParentId() == null) ? Integer.valueOf(0) : all[i].getParentId();
            List<GenCtgCatCategory> list = children.get(parent);
            if (list == null)
            {
                list = new ArrayList<GenCtgCatCategory>();
                children.put(parent, list);
            }
            list.add(all[i]);
        }
        for (List<GenCtgCatCategory> list : children.values())
        {
            list.sort(new java.util.Comparator<GenCtgCatCategory>()
            {
                public int compare(GenCtgCatCategory a, GenCtgCatCategory b)
                {
                    int c = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
                    return (c != 0) ? c : Integer.compare(a.getId(), b.getId());
                }
            });
        }
        return children;
    }

    /** The items in the category and below it; depth guards a broken chain. */
    private static int subtreeCount(int catId, Map<Integer, List<GenCtgCatCategory>> children, Map<Integer, Integer> direct, int depth)
    {
        Integer n = direct.get(Integer.valueOf(catId));
        int sum = (n == null) ? 0 : n.intValue();
        List<GenCtgCatCategory> kids = children.get(Integer.valueOf(catId));
        if (kids != null && depth < 1000)
        {
            for (GenCtgCatCategory k : kids)
            {
                sum += subtreeCount(k.getId(), children, direct, depth + 1);
            }
        }
        return sum;
    }

    /** What the user may do with the items of the catalog, from its access control group (read once per catalog). */
    private static ItemSecurity securityOf(AustinContext ctx, int ctgId, Map<Integer, ItemSecurity> known) throws AustinException
    {
        ItemSecurity s = known.get(Integer.valueOf(ctgId));
        if (s == null)
        {
            int group = Checks.isCatalogIdValid(ctgId) ? ctx.getCatalogMgr().getCatalogById(ctgId).getObjectGroupId() : -1;
            s = new ItemSecurity(ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__modify_items, group),
                ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__delete_items, group));
            known.put(Integer.valueOf(ctgId), s);
        }
        return s;
    }
}
