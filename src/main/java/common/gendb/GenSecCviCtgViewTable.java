/*
 * Manages views of catalogs and hierarchies, keyed by a view id the caller supplies. insert writes
 * the id it is given; no sequence is drawn here. Rows in tsec_cva_ctg_view_attr_group and
 * tsec_cdu_default_view_user use the same view id and are removed through their own deleteByView
 * methods.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The views of catalogs and hierarchies, table tsec_cvi_ctg_view. */
public class GenSecCviCtgViewTable extends GenTable
{
    /** The company's views, by name. */
    public static GenSecCviCtgView[] getByCmp(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenSecCviCtgView.class, "select * from tsec_cvi_ctg_view where cvi_company_id = ? order by cvi_view_name",
            companyId);
    }
    public static GenSecCviCtgView getById(AustinContext ctx, int viewId) throws SQLException
    {
        // Looks up by view id alone, without a company check.
        return selectOne(ctx, GenSecCviCtgView.class, "select * from tsec_cvi_ctg_view where cvi_view_id = ?", viewId);
    }

    /** The views of one catalog (object type CTG) or hierarchy (CATTREE), by name. */
    public static GenSecCviCtgView[] getByObject(AustinContext ctx, String objectType, int objectId) throws SQLException
    {
        // Filters by object type and id but not by company.
        return select(ctx, GenSecCviCtgView.class, "select * from tsec_cvi_ctg_view where cvi_object_type = ? and cvi_object_id = ?"
            + " order by cvi_view_name", objectType, objectId);
    }

    public static void insert(AustinContext ctx, int viewId, int companyId, int objectId, String objectType, String viewName)
        throws SQLException
    {
        // The view id comes from the caller; no id is generated in this method.
        update(ctx, "insert into tsec_cvi_ctg_view (cvi_view_id, cvi_company_id, cvi_object_id, cvi_object_type, cvi_view_name)"
            + " values (?, ?, ?, ?, ?)", viewId, companyId, objectId, objectType, viewName);
    }

    public static void updateName(AustinContext ctx, int viewId, String viewName) throws SQLException
    {
        // Changes only the name, leaving the object and company as they were.
        update(ctx, "update tsec_cvi_ctg_view set cvi_view_name = ? where cvi_view_id = ?", viewName, viewId);
    }

    public static void delete(AustinContext ctx, int viewId) throws SQLException
    {
        // Removes only this table's row. The view's sub-view collections and users' defaults stay
        // until their own deleteByView runs.
        update(ctx, "delete from tsec_cvi_ctg_view where cvi_view_id = ?", viewId);
    }
}
