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
}
