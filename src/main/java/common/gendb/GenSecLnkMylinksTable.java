/*
 * Adds, lists and removes users' bookmarks, keyed by company, user and link text.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The users' bookmarks, table tsec_lnk_mylinks. */
public class GenSecLnkMylinksTable extends GenTable
{
    public static GenSecLnkMylinks[] getByUser(AustinContext ctx, int companyId, int userId) throws SQLException
    {
        // Oldest bookmark first, by lnk_date ascending.
        return select(ctx, GenSecLnkMylinks.class,
            "select * from tsec_lnk_mylinks where lnk_company_id = ? and lnk_user_id = ? order by lnk_date", companyId, userId);
    }

    public static int insert(AustinContext ctx, GenSecLnkMylinks row) throws SQLException
    {
        return insertRow(ctx, "tsec_lnk_mylinks", row);
    }

    public static int delByUserLink(AustinContext ctx, int companyId, int userId, String link) throws SQLException
    {
        // Exact match on the link text, so every stored copy of that link for the user is removed.
        return update(ctx, "delete from tsec_lnk_mylinks where lnk_company_id = ? and lnk_user_id = ? and lnk_link = ?",
            companyId, userId, link);
    }

    /** Removes the company's bookmarks whose link matches the pattern (SQL like). */
    public static int delByCompanyLinkLike(AustinContext ctx, int companyId, String pattern) throws SQLException
    {
        // % and _ in the pattern act as wildcards. For example, '%page=12%' removes any link
        // containing page=12 for all of the company's users.
        return update(ctx, "delete from tsec_lnk_mylinks where lnk_company_id = ? and lnk_link like ?", companyId, pattern);
    }
}
