package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The categories of the items, table tctg_icm_item_category_map. */
public class GenCtgIcmItemCategoryMapTable extends GenTable
{
    public static void insert(AustinContext ctx, GenCtgIcmItemCategoryMap row) throws SQLException
    {
        insertRow(ctx, "tctg_icm_item_category_map", row);
    }

    /** The current categories of the item. */
    public static GenCtgIcmItemCategoryMap[] getByItem(AustinContext ctx, int itemId) throws SQLException
    {
        return select(ctx, GenCtgIcmItemCategoryMap.class, "select * from tctg_icm_item_category_map where icm_item_id = ?"
            + " and icm_next_version_id = 999999999 order by icm_category_tree_id, icm_category_id", itemId);
    }

    /** Ends the current categories of the item at the version. */
    public static int endCurrent(AustinContext ctx, int itemId, int versionId) throws SQLException
    {
        return update(ctx, "update tctg_icm_item_category_map set icm_next_version_id = ? where icm_item_id = ?"
            + " and icm_next_version_id = 999999999", versionId, itemId);
    }

    /** The categories of the item at the version (rows that began at or before it and ended at or after it). */
    public static GenCtgIcmItemCategoryMap[] getByItemVersion(AustinContext ctx, int itemId, int versionId) throws SQLException
    {
        return select(ctx, GenCtgIcmItemCategoryMap.class, "select * from tctg_icm_item_category_map where icm_item_id = ?"
            + " and icm_version_id <= ? and icm_next_version_id >= ? order by icm_category_tree_id, icm_category_id", itemId,
            versionId, versionId);
    }

    /** The current rows of the items in categories of the hierarchy, by item. */
    public static GenCtgIcmItemCategoryMap[] getByCategoryTree(AustinContext ctx, int ctrId) throws SQLException
    {
        return select(ctx, GenCtgIcmItemCategoryMap.class, "select * from tctg_icm_item_category_map where icm_category_tree_id = ?"
            + " and icm_next_version_id = 999999999 order by icm_item_id, icm_category_id", ctrId);
    }
}
