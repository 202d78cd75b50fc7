package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The distributions of the companies, table tdis_dst_distribution. */
public class GenDisDstDistributionTable extends GenTable
{
    public static GenDisDstDistribution getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenDisDstDistribution.class, "select * from tdis_dst_distribution where dst_id = ?", id);
    }

    /** The company's distributions by name. */
    public static GenDisDstDistribution[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenDisDstDistribution.class,
            "select * from tdis_dst_distribution where dst_company_id = ? order by dst_name", companyId);
    }
}
