package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The items of the catalogs, table tctg_itm_item. */
public class GenCtgItmItemTable extends GenTable
{
    /** The current items of the catalog, by primary key. */
    public static GenCtgItmItem[] getByCatalog(AustinContext ctx, int ctgId) throws SQLException
    {
        return select(ctx, GenCtgItmItem.class, "select * from tctg_itm_item where itm_catalog_id = ?"
            + " and itm_next_version_id = 999999999 order by itm_primary_key", ctgId);
    }

    /** The current item of the id, or null. */
    public static GenCtgItmItem getById(AustinContext ctx, int itemId) throws SQLException
    {
        return selectOne(ctx, GenCtgItmItem.class, "select * from tctg_itm_item where itm_id = ? and itm_next_version_id = 999999999",
            itemId);
    }

    public static void insert(AustinContext ctx, GenCtgItmItem row) throws SQLException
    {
        insertRow(ctx, "tctg_itm_item", row);
    }

    /** Ends the current row of the item at the version (a deleted or changed item keeps its history). */
    public static int endCurrent(AustinContext ctx, int itemId, int versionId) throws SQLException
    {
        return update(ctx, "update tctg_itm_item set itm_next_version_id = ? where itm_id = ? and itm_next_version_id = 999999999",
            versionId, itemId);
    }

    /**
     * A row of the item of the company's catalog that began at or before the version and ended
     * after nextVersionId (-1: any row up to the version, also of a deleted item), or null.
     */
    public static GenCtgItmItem getByIdCtgVersion(AustinContext ctx, int companyId, int ctgId, int itemId, int versionId,
        int nextVersionId) throws SQLException
    {
        GenCtgItmItem[] rows = select(ctx, GenCtgItmItem.class, "select * from tctg_itm_item where itm_company_id = ?"
            + " and itm_catalog_id = ? and itm_id = ? and itm_version_id <= ? and itm_next_version_id > ?"
            + " order by itm_version_id desc", companyId, ctgId, itemId, versionId, nextVersionId);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * The items of the catalog at the version: the rows that began at or before it and ended at
     * or after it (a row ends at the version an item was changed or deleted at, and the new row
     * begins after it), by primary key. 999999999 gives the current items.
     */
    public static GenCtgItmItem[] getByCatalogVersion(AustinContext ctx, int ctgId, int versionId) throws SQLException
    {
        return select(ctx, GenCtgItmItem.class, "select * from tctg_itm_item where itm_catalog_id = ?"
            + " and itm_version_id <= ? and itm_next_version_id >= ? order by itm_primary_key", ctgId, versionId, versionId);
    }

    /** The row of the item at the version (it began at or before it and ended at or after it), or null. */
    public static GenCtgItmItem getByIdVersion(AustinContext ctx, int itemId, int versionId) throws SQLException
    {
        return selectOne(ctx, GenCtgItmItem.class, "select * from tctg_itm_item where itm_id = ? and itm_version_id <= ?"
            + " and itm_next_version_id >= ? order by itm_version_id desc", itemId, versionId, versionId);
    }
}
