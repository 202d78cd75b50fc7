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
}
