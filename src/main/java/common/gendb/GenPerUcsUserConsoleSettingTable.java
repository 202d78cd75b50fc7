package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The users' table settings per page. */
public class GenPerUcsUserConsoleSettingTable extends GenTable
{
    private static final String TABLE = "tper_ucs_user_console_setting";

    /** The user's setting for the page, or a new one with the defaults when none is stored. */
    public static GenPerUcsUserConsoleSetting getUserConsoleSetting(AustinContext ctx, int companyId, int userId,
        String pageId) throws SQLException
    {
        GenPerUcsUserConsoleSetting ucs = selectOne(ctx, GenPerUcsUserConsoleSetting.class, "select * from " + TABLE
            + " where ucs_company_id = ? and ucs_user_id = ? and ucs_page_id = ?", companyId, userId, pageId);
        return (ucs == null) ? new GenPerUcsUserConsoleSetting(companyId, userId, pageId) : ucs;
    }

    /** Stores the setting, replacing the one stored before. */
    public static void updateUserConsoleSetting(AustinContext ctx, GenPerUcsUserConsoleSetting ucs)
        throws SQLException
    {
        update(ctx, "delete from " + TABLE + " where ucs_company_id = ? and ucs_user_id = ? and ucs_page_id = ?",
            ucs.ucs_company_id, ucs.ucs_user_id, ucs.ucs_page_id);
        insertRow(ctx, TABLE, ucs);
    }
}
