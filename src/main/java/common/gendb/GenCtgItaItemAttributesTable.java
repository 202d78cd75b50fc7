package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The attribute values of the items, table tctg_ita_item_attributes. */
public class GenCtgItaItemAttributesTable extends GenTable
{
    public static void insert(AustinContext ctx, GenCtgItaItemAttributes row) throws SQLException
    {
        insertRow(ctx, "tctg_ita_item_attributes", row);
    }

    /** The current values of the item. */
    public static GenCtgItaItemAttributes[] getByItem(AustinContext ctx, int itemId) throws SQLException
    {
        return select(ctx, GenCtgItaItemAttributes.class, "select * from tctg_ita_item_attributes where ita_item_id = ?"
            + " and ita_next_version_id = 999999999 order by ita_node_id", itemId);
    }

    /** Ends the current values of the item at the version (they stay as history). */
    public static int endCurrent(AustinContext ctx, int itemId, int versionId) throws SQLException
    {
        return update(ctx, "update tctg_ita_item_attributes set ita_next_version_id = ? where ita_item_id = ?"
            + " and ita_next_version_id = 999999999", versionId, itemId);
    }

    /** The values of the item at the version (rows that began at or before it and ended at or after it). */
    public static GenCtgItaItemAttributes[] getByItemVersion(AustinContext ctx, int itemId, int versionId) throws SQLException
    {
        return select(ctx, GenCtgItaItemAttributes.class, "select * from tctg_ita_item_attributes where ita_item_id = ?"
            + " and ita_version_id <= ? and ita_next_version_id >= ? order by ita_node_id", itemId, versionId, versionId);
    }

    /** The attribute values of the catalog's items as they were at the version (999999999: the current ones). */
    public static GenCtgItaItemAttributes[] getByCatalogAtVersion(AustinContext ctx, int ctgId, int versionId) throws SQLException
    {
        return select(ctx, GenCtgItaItemAttributes.class, "select * from tctg_ita_item_attributes where ita_catalog_id = ?"
            + " and ita_version_id <= ? and ita_next_version_id >= ? order by ita_item_id, ita_node_id", ctgId, versionId, versionId);
    }
}
