/*
 * Lists, adds, changes and removes a company's currencies, each keyed by company id and code.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The companies' currencies, table tsec_ccy_currency. */
public class GenSecCcyCurrencyTable extends GenTable
{
    public static GenSecCcyCurrency[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        // Sorted by code, so for example EUR comes before USD.
        return select(ctx, GenSecCcyCurrency.class,
            "select * from tsec_ccy_currency where ccy_company_id = ? order by ccy_code", companyId);
    }

    public static int insert(AustinContext ctx, GenSecCcyCurrency row) throws SQLException
    {
        return insertRow(ctx, "tsec_ccy_currency", row);
    }

    public static int updateSymbol(AustinContext ctx, int companyId, String code, String symbol) throws SQLException
    {
        // Only the symbol changes. The code is part of the key, and no method here rewrites it, so
        // changing a code takes a delete and an insert.
        return update(ctx, "update tsec_ccy_currency set ccy_symbol = ? where ccy_company_id = ? and ccy_code = ?",
            symbol, companyId, code);
    }

    public static int delete(AustinContext ctx, int companyId, String code) throws SQLException
    {
        // Matches company and code together, so the same code kept by another company stays.
        return update(ctx, "delete from tsec_ccy_currency where ccy_company_id = ? and ccy_code = ?", companyId, code);
    }
}
