package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.IItem;

import common.context.AustinContext;
import common.db.Query;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;
import common.gendb.GenCtgIhrInheritanceRule;
import common.gendb.GenCtgIhrInheritanceRuleTable;

/**
 * An item that inherits data from an entry: the entries that may take the value of an attribute
 * (spec node) from an item or category through the company's inheritance rules. An item of a
 * rule's source catalog inherits from the item of the same primary key in a target catalog, and
 * from the categories (and their parents) it is in of a target hierarchy; the categories of a
 * hierarchy whose rule names the attribute inherit from their parents.
 */
public class InheritingEntries
{
    private final int itemId;
    private final int catalogId;
    private final String primaryKey;

    public InheritingEntries(int itemId, int catalogId, String primaryKey)
    {
        this.itemId = itemId;
        this.catalogId = catalogId;
        this.primaryKey = primaryKey;
    }

    public int getItemId()
    {
        return itemId;
    }

    public int getCatalogId()
    {
        return catalogId;
    }

    public String getPrimaryKey()
    {
        return primaryKey;
    }

    /** The items (InheritingEntries) that may inherit the attribute's value from the item: those of the same key in the source catalogs of the rules that name the item's catalog and the attribute. */
    public static ArrayList getItemsInheritingDataForNode(AustinContext ctx, IItem item, int nodeId) throws AustinException
    {
        ArrayList result = new ArrayList();
        try
        {
            GenCtgIhrInheritanceRule[] rules = GenCtgIhrInheritanceRuleTable.getByTargetNode(ctx, ctx.getCompanyId(),
                ContainerTypeEnum.CATALOG_ENUM.db, item.getCatalogId(), nodeId);
            for (int i = 0; i < rules.length; i++)
            {
                if (ContainerTypeEnum.CATALOG_ENUM.db.equals(rules[i].getSourceType()))
                {
                    add(result, ctx, "select itm_id, itm_catalog_id, itm_primary_key from tctg_itm_item where itm_catalog_id = ?"
                        + " and itm_primary_key = ? and itm_next_version_id = 999999999 order by itm_id",
                        new Object[] {Integer.valueOf(rules[i].getSourceId()), item.getPrimaryKey()});
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return result;
    }

    /** The items (InheritingEntries) that may inherit the attribute's value from the category: those in it or in a category under it, of the source catalogs of the rules that name its hierarchy and the attribute. */
    public static ArrayList getItemsInheritingDataForNode(AustinContext ctx, ICategory category, int nodeId) throws AustinException
    {
        ArrayList result = new ArrayList();
        try
        {
            GenCtgIhrInheritanceRule[] rules = GenCtgIhrInheritanceRuleTable.getByTargetNode(ctx, ctx.getCompanyId(),
                ContainerTypeEnum.CATEGORY_TREE_ENUM.db, category.getCategoryTreeId(), nodeId);
            List<Integer> categories = new ArrayList<Integer>();
            categories.add(Integer.valueOf(category.getId()));
            addDescendants(ctx, category.getId(), categories);
            for (int i = 0; i < rules.length; i++)
            {
                if (!ContainerTypeEnum.CATALOG_ENUM.db.equals(rules[i].getSourceType()))
                {
                    continue;
                }
                for (Integer catId : categories)
                {
                    add(result, ctx, "select distinct itm_id, itm_catalog_id, itm_primary_key from tctg_itm_item, tctg_icm_item_category_map"
                        + " where itm_catalog_id = ? and itm_next_version_id = 999999999 and icm_item_id = itm_id"
                        + " and icm_next_version_id = 999999999 and icm_category_id = ? order by itm_id",
                        new Object[] {Integer.valueOf(rules[i].getSourceId()), catId});
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return result;
    }

    /** The categories under the category (rows [category id]) that inherit the attribute's value from it by a rule of its hierarchy that names the attribute. */
    public static Object getCategoriesInheritingDataForNode(AustinContext ctx, ICategory category, int nodeId) throws AustinException
    {
        try
        {
            int[][] rows = new int[0][];
            int ctrId = category.getCategoryTreeId();
            String[][] rules = (String[][]) new Query(ctx, "select distinct ihr_id from tctg_ihr_inheritance_rule, tctg_ihd_inheritance_detail, agd"
                + " where ihr_company_id = ? and ihr_source_type = ? and ihr_source_id = ? and ihd_rule_id = ihr_id and ihd_kind = 'G'"
                + " and agd_attr_group_id = ihd_object_id and agd_node_id = ?", new Object[] {Integer.valueOf(ctx.getCompanyId()),
                    ContainerTypeEnum.CATEGORY_TREE_ENUM.db, Integer.valueOf(ctrId), Integer.valueOf(nodeId)}).execute();
            if (rules.length > 0)
            {
                List<Integer> categories = new ArrayList<Integer>();
                addDescendants(ctx, category.getId(), categories);
                rows = new int[categories.size()][];
                for (int i = 0; i < rows.length; i++)
                {
                    rows[i] = new int[] {categories.get(i).intValue()};
                }
            }
            return rows;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private static void addDescendants(AustinContext ctx, int catId, List<Integer> into) throws SQLException
    {
        GenCtgCatCategory[] children = GenCtgCatCategoryTable.getChildren(ctx, catId);
        for (int i = 0; i < children.length; i++)
        {
            if (!into.contains(Integer.valueOf(children[i].getId())))
            {
                into.add(Integer.valueOf(children[i].getId()));
                addDescendants(ctx, children[i].getId(), into);
            }
        }
    }

    private static void add(ArrayList result, AustinContext ctx, String sql, Object[] params) throws AustinException
    {
        String[][] rows = (String[][]) new Query(ctx, sql, params).execute();
        for (int i = 0; i < rows.length; i++)
        {
            int id = Integer.parseInt(rows[i][0]);
            boolean known = false;
            for (int j = 0; j < result.size() && !known; j++)
            {
                known = ((InheritingEntries) result.get(j)).getItemId() == id;
            }
            if (!known)
            {
                result.add(new InheritingEntries(id, Integer.parseInt(rows[i][1]), rows[i][2]));
            }
        }
    }
}
