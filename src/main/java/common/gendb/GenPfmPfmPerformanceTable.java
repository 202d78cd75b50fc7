package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The page figures of the performance flushes. */
public class GenPfmPfmPerformanceTable extends GenTable
{
    /** The index that stands for the figures in memory, not a stored flush. */
    public static final int INDEX_DEFAULT_VALUE = -1;

    /** The rows of one flush. */
    public static GenPfmPfmPerformance[] getById(AustinContext ctx, int index) throws SQLException
    {
        return select(ctx, GenPfmPfmPerformance.class,
            "select * from tpfm_pfm_performance where pfm_index = ? order by pfm_nref", index);
    }

    public static void insert(AustinContext ctx, GenPfmPfmPerformance row) throws SQLException
    {
        insertRow(ctx, "tpfm_pfm_performance", row);
    }
}
