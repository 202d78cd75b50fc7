/*
 * Logs page visits and reads or clears them per user.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The activity log, table tsec_log_useractivity. */
public class GenSecLogUseractivityTable extends GenTable
{
    public static int insert(AustinContext ctx, GenSecLogUseractivity row) throws SQLException
    {
        return insertRow(ctx, "tsec_log_useractivity", row);
    }

    /** The user's visits, the latest first. */
    public static GenSecLogUseractivity[] getByUser(AustinContext ctx, int userId) throws SQLException
    {
        // Not filtered by company; only the user id selects rows.
        return select(ctx, GenSecLogUseractivity.class,
            "select * from tsec_log_useractivity where log_user_id = ? order by log_date desc", userId);
    }

    public static int delByUser(AustinContext ctx, int userId) throws SQLException
    {
        // Deletes the user's whole history across all companies.
        return update(ctx, "delete from tsec_log_useractivity where log_user_id = ?", userId);
    }
}
