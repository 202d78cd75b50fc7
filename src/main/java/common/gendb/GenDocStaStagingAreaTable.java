/*
 * Records the companies' named staging areas and the document-store folder each one points to.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The staging areas of the companies, table tdoc_sta_staging_area. */
public class GenDocStaStagingAreaTable extends GenTable
{
    public static int insert(AustinContext ctx, GenDocStaStagingArea row) throws SQLException
    {
        // The id comes from the sequence seq_doc_sta and is set on the row before insertRow, so
        // both the caller's row and the return value carry it.
        row.sta_id = nextId(ctx, "seq_doc_sta");
        insertRow(ctx, "tdoc_sta_staging_area", row);
        return row.sta_id;
    }

    /** The company's staging areas by name. */
    public static GenDocStaStagingArea[] getByCmpId(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenDocStaStagingArea.class,
            "select * from tdoc_sta_staging_area where sta_company_id = ? order by sta_name", companyId);
    }

    public static GenDocStaStagingArea getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        // Looks up by company and exact name.
        return selectOne(ctx, GenDocStaStagingArea.class,
            "select * from tdoc_sta_staging_area where sta_company_id = ? and sta_name = ?", companyId, name);
    }
}
