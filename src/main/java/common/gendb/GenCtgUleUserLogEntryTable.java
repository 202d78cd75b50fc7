package common.gendb;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;

/** The entries of the user-defined logs, table tctg_ule_user_log_entry. */
public class GenCtgUleUserLogEntryTable extends GenTable
{
    public static int nextId(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_ule");
    }

    public static int insert(AustinContext ctx, GenCtgUleUserLogEntry row) throws SQLException
    {
        return insertRow(ctx, "tctg_ule_user_log_entry", row);
    }

    /** The entries of the log, newest first. */
    public static GenCtgUleUserLogEntry[] getByLog(AustinContext ctx, int udlId) throws SQLException
    {
        return select(ctx, GenCtgUleUserLogEntry.class, "select * from tctg_ule_user_log_entry where ule_udl_id = ?"
            + " order by ule_date desc, ule_id desc", udlId);
    }

    /** The entries of the log about the item or category, newest first. */
    public static GenCtgUleUserLogEntry[] getByLogEntry(AustinContext ctx, int udlId, String entryType, int entryId) throws SQLException
    {
        return select(ctx, GenCtgUleUserLogEntry.class, "select * from tctg_ule_user_log_entry where ule_udl_id = ?"
            + " and ule_entry_type = ? and ule_entry_id = ? order by ule_date desc, ule_id desc", udlId, entryType, entryId);
    }

    /** The ids of the items or categories the log has entries about from the date (inclusive) to the date (exclusive), by id. */
    public static GenCtgUleUserLogEntry[] getEntriesForPeriod(AustinContext ctx, int udlId, String entryType, Date from, Date to)
        throws SQLException
    {
        return select(ctx, GenCtgUleUserLogEntry.class, "select min(ule_id) ule_id, ule_entry_id from tctg_ule_user_log_entry"
            + " where ule_udl_id = ? and ule_entry_type = ? and ule_date >= ? and ule_date < ? group by ule_entry_id order by ule_entry_id",
            udlId, entryType, from, to);
    }

    public static int deleteById(AustinContext ctx, int udlId, int id) throws SQLException
    {
        return update(ctx, "delete from tctg_ule_user_log_entry where ule_udl_id = ? and ule_id = ?", udlId, id);
    }

    public static int deleteByLogEntry(AustinContext ctx, int udlId, String entryType, int entryId) throws SQLException
    {
        return update(ctx, "delete from tctg_ule_user_log_entry where ule_udl_id = ? and ule_entry_type = ? and ule_entry_id = ?",
            udlId, entryType, entryId);
    }

    public static int deleteByLog(AustinContext ctx, int udlId) throws SQLException
    {
        return update(ctx, "delete from tctg_ule_user_log_entry where ule_udl_id = ?", udlId);
    }
}
