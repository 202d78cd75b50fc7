/*
 * Reads companies by id, by code, or all at once. This class holds no write methods.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The companies, table tsec_cmp_company. */
public class GenSecCmpCompanyTable extends GenTable
{
    public static final int COMPANY_ID_DEFAULT_VALUE = -1;

    public static GenSecCmpCompany getById(AustinContext ctx, int companyId) throws SQLException
    {
        return selectOne(ctx, GenSecCmpCompany.class, "select * from tsec_cmp_company where cmp_id = ?", companyId);
    }

    public static GenSecCmpCompany getByCode(AustinContext ctx, String code) throws SQLException
    {
        return selectOne(ctx, GenSecCmpCompany.class, "select * from tsec_cmp_company where cmp_code = ?", code);
    }

    /** Every company, the vendor's own first, then by name. */
    public static GenSecCmpCompany[] getAllOrderByTypeName(AustinContext ctx) throws SQLException
    {
        // cmp_is_vendor desc puts the row holding 1 before those holding 0, then sorts by name;
        // for example, the vendor first, then A, then B.
        return select(ctx, GenSecCmpCompany.class, "select * from tsec_cmp_company order by cmp_is_vendor desc, cmp_name");
    }
}
