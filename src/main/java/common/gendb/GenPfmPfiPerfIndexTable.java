package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The flushes of the performance figures. */
public class GenPfmPfiPerfIndexTable extends GenTable
{
    public static GenPfmPfiPerfIndex[] getAll(AustinContext ctx) throws SQLException
    {
        return select(ctx, GenPfmPfiPerfIndex.class, "select * from tpfm_pfi_perf_index order by pfi_index");
    }

    /** Inserts a new flush with the next index and returns the index. */
    public static int insert(AustinContext ctx, String info) throws SQLException
    {
        int index = nextId(ctx, "seq_pfi_index");
        insertRow(ctx, "tpfm_pfi_perf_index", new GenPfmPfiPerfIndex(index, info));
        return index;
    }
}
