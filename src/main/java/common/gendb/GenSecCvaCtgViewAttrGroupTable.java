/*
 * Stores which attribute collections each sub-view of a view shows, and with what permission.
 * deleteByViewSub clears one sub-view and deleteByView clears every sub-view of a view, while
 * insert adds rows back one at a time.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The attribute collections of the sub-views of views, table tsec_cva_ctg_view_attr_group. */
public class GenSecCvaCtgViewAttrGroupTable extends GenTable
{
    /** The collections of one sub-view (a CatalogViewEnum's stored name) of the view. */
    public static GenSecCvaCtgViewAttrGroup[] getByViewSub(AustinContext ctx, int viewId, String subView) throws SQLException
    {
        // With no order by, the order of the collections is left to the database.
        return select(ctx, GenSecCvaCtgViewAttrGroup.class,
            "select * from tsec_cva_ctg_view_attr_group where cva_view_id = ? and cva_sub_view = ?", viewId, subView);
    }

    public static void insert(AustinContext ctx, GenSecCvaCtgViewAttrGroup row) throws SQLException
    {
        insertRow(ctx, "tsec_cva_ctg_view_attr_group", row);
    }

    public static void deleteByViewSub(AustinContext ctx, int viewId, String subView) throws SQLException
    {
        // Leaves the view's other sub-views untouched.
        update(ctx, "delete from tsec_cva_ctg_view_attr_group where cva_view_id = ? and cva_sub_view = ?", viewId, subView);
    }

    public static void deleteByView(AustinContext ctx, int viewId) throws SQLException
    {
        // Matches the view id only, clearing every sub-view and every permission.
        update(ctx, "delete from tsec_cva_ctg_view_attr_group where cva_view_id = ?", viewId);
    }
}
