package common.gendb;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;

/** The entries of the collaboration areas and the steps they are in, table twfl_cae_col_area_entry. */
public class GenWflCaeColAreaEntryTable extends GenTable
{
    public static int insert(AustinContext ctx, GenWflCaeColAreaEntry row) throws SQLException
    {
        return insertRow(ctx, "twfl_cae_col_area_entry", row);
    }

    /** The entry of the area of its id in the area's container, or null. */
    public static GenWflCaeColAreaEntry get(AustinContext ctx, int colAreaId, int itemId) throws SQLException
    {
        return selectOne(ctx, GenWflCaeColAreaEntry.class,
            "select * from twfl_cae_col_area_entry where cae_coa_id = ? and cae_item_id = ?", colAreaId, itemId);
    }

    /** The area's entry checked out from the source entry, or null. */
    public static GenWflCaeColAreaEntry getBySrc(AustinContext ctx, int colAreaId, int srcItemId) throws SQLException
    {
        return selectOne(ctx, GenWflCaeColAreaEntry.class,
            "select * from twfl_cae_col_area_entry where cae_coa_id = ? and cae_src_item_id = ?", colAreaId, srcItemId);
    }

    /** The area's entries, by step and primary key. */
    public static GenWflCaeColAreaEntry[] getByColArea(AustinContext ctx, int colAreaId) throws SQLException
    {
        return select(ctx, GenWflCaeColAreaEntry.class,
            "select * from twfl_cae_col_area_entry where cae_coa_id = ? order by cae_step_name, cae_primary_key",
            colAreaId);
    }

    /** The area's entries in the step, by primary key. */
    public static GenWflCaeColAreaEntry[] getByStep(AustinContext ctx, int colAreaId, String stepName)
        throws SQLException
    {
        return select(ctx, GenWflCaeColAreaEntry.class,
            "select * from twfl_cae_col_area_entry where cae_coa_id = ? and cae_step_name = ? order by cae_primary_key",
            colAreaId, stepName);
    }

    /** The entries of all areas whose exit value is chosen and not yet acted on, oldest first. */
    public static GenWflCaeColAreaEntry[] getPending(AustinContext ctx) throws SQLException
    {
        return select(ctx, GenWflCaeColAreaEntry.class,
            "select * from twfl_cae_col_area_entry where cae_exit_value is not null order by cae_entered");
    }

    public static int countByColArea(AustinContext ctx, int colAreaId) throws SQLException
    {
        return selectOne(ctx, Count.class, "select count(*) n from twfl_cae_col_area_entry where cae_coa_id = ?",
            colAreaId).n;
    }

    /** Records the exit value the user chose for the entry (with a comment); false when the entry has one already. */
    public static boolean setExitValue(AustinContext ctx, int colAreaId, int itemId, String stepName, String exitValue,
                                       int userId, String comment) throws SQLException
    {
        return update(ctx, "update twfl_cae_col_area_entry set cae_exit_value = ?, cae_exit_user_id = ?, cae_comment = ?"
            + " where cae_coa_id = ? and cae_item_id = ? and cae_step_name = ? and cae_exit_value is null", exitValue,
            userId, comment, colAreaId, itemId, stepName) == 1;
    }

    /** Puts the entry into the step, with no exit value chosen. */
    public static int moveToStep(AustinContext ctx, int colAreaId, int itemId, String stepName, Date entered)
        throws SQLException
    {
        return update(ctx, "update twfl_cae_col_area_entry set cae_step_name = ?, cae_entered = ?, cae_exit_value = null,"
            + " cae_exit_user_id = null, cae_comment = null where cae_coa_id = ? and cae_item_id = ?", stepName, entered,
            colAreaId, itemId);
    }

    public static int delete(AustinContext ctx, int colAreaId, int itemId) throws SQLException
    {
        return update(ctx, "delete from twfl_cae_col_area_entry where cae_coa_id = ? and cae_item_id = ?", colAreaId,
            itemId);
    }

    public static int deleteByColArea(AustinContext ctx, int colAreaId) throws SQLException
    {
        return update(ctx, "delete from twfl_cae_col_area_entry where cae_coa_id = ?", colAreaId);
    }

    /** A count. */
    static class Count
    {
        int n;
    }
}
