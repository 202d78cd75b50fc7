/*
 * Records login sessions. getSequence draws a session id from seq_sec_lot, insert stores the row
 * with every field as a column, and updateLogout later fills in that row's logout time and method.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The login sessions, table tsec_lot_login_times. */
public class GenSecLotLoginTimesTable extends GenTable
{
    /** A new session id. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_sec_lot");
    }

    /**
     * updateLogout finds the row again by lot_session_id, so the id inserted here is the key for
     * the later logout.
     */
    public static int insert(AustinContext ctx, GenSecLotLoginTimes row) throws SQLException
    {
        return insertRow(ctx, "tsec_lot_login_times", row);
    }

    /** Writes the row's logout time and method. */
    public static int updateLogout(AustinContext ctx, GenSecLotLoginTimes row) throws SQLException
    {
        return update(ctx, "update tsec_lot_login_times set lot_logout_time = ?, lot_logout_method = ? where lot_session_id = ?",
            row.lot_logout_time, row.lot_logout_method, row.lot_session_id);
    }
}
