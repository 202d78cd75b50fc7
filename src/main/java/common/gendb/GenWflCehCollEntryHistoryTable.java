package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The history of the entries of the collaboration areas, table twfl_ceh_coll_entry_history. */
public class GenWflCehCollEntryHistoryTable extends GenTable
{
    public static int insert(AustinContext ctx, GenWflCehCollEntryHistory row) throws SQLException
    {
        return insertRow(ctx, "twfl_ceh_coll_entry_history", row);
    }

    public static GenWflCehCollEntryHistory getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenWflCehCollEntryHistory.class, "select * from twfl_ceh_coll_entry_history where ceh_id = ?",
            id);
    }

    /** The events of the entry of the primary key in the company's area of the name, oldest first. */
    public static GenWflCehCollEntryHistory[] getByEntry(AustinContext ctx, int companyId, String colAreaName,
                                                         String entryKey) throws SQLException
    {
        return select(ctx, GenWflCehCollEntryHistory.class, "select * from twfl_ceh_coll_entry_history"
            + " where ceh_company_id = ? and ceh_coa_name = ? and ceh_entry_key = ? order by ceh_id", companyId,
            colAreaName, entryKey);
    }

    /** Deletes the history of the company's area of the name. */
    public static int deleteByColArea(AustinContext ctx, int companyId, String colAreaName) throws SQLException
    {
        return update(ctx, "delete from twfl_ceh_coll_entry_history where ceh_company_id = ? and ceh_coa_name = ?",
            companyId, colAreaName);
    }
}
