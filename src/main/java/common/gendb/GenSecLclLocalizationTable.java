/*
 * Keeps a company's locales, each with three yes/no flags stored as 1 or 0, keyed by company and
 * locale.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The companies' locales, table tsec_lcl_localization. */
public class GenSecLclLocalizationTable extends GenTable
{
    public static GenSecLclLocalization[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        // Sorted by locale code, so for example de_DE comes before en_US.
        return select(ctx, GenSecLclLocalization.class,
            "select * from tsec_lcl_localization where lcl_company_id = ? order by lcl_locale", companyId);
    }

    public static int insert(AustinContext ctx, GenSecLclLocalization row) throws SQLException
    {
        return insertRow(ctx, "tsec_lcl_localization", row);
    }

    public static int updateFlags(AustinContext ctx, int companyId, String locale, boolean item, boolean ui, boolean restrict)
        throws SQLException
    {
        // Booleans become 1 or 0, the same encoding the row's constructor writes and that isItem,
        // isUI and isRestrict test against 1. For example, item true with ui and restrict false is
        // written as 1, 0, 0.
        return update(ctx, "update tsec_lcl_localization set lcl_item = ?, lcl_ui = ?, lcl_restrict = ?"
            + " where lcl_company_id = ? and lcl_locale = ?", item ? 1 : 0, ui ? 1 : 0, restrict ? 1 : 0, companyId, locale);
    }

    public static int delete(AustinContext ctx, int companyId, String locale) throws SQLException
    {
        return update(ctx, "delete from tsec_lcl_localization where lcl_company_id = ? and lcl_locale = ?", companyId, locale);
    }
}
