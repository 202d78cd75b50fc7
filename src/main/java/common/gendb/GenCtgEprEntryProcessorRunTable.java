package common.gendb;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;

/** The runs of the entry processors, table tctg_epr_entry_processor_run. */
public class GenCtgEprEntryProcessorRunTable extends GenTable
{
    public static int nextId(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_epr");
    }

    public static int insert(AustinContext ctx, GenCtgEprEntryProcessorRun row) throws SQLException
    {
        return insertRow(ctx, "tctg_epr_entry_processor_run", row);
    }

    /** Records the end of the run: its status, digest and completion time. */
    public static int complete(AustinContext ctx, int runId, String status, String digest, Date completionTime) throws SQLException
    {
        return update(ctx, "update tctg_epr_entry_processor_run set epr_status = ?, epr_digest = ?, epr_completion_time = ?"
            + " where epr_run_id = ?", status, digest, completionTime, runId);
    }

    /** The runs a select statement of the callers' own (over tctg_epr_entry_processor_run) gives. */
    public static GenCtgEprEntryProcessorRun[] execDynQuery(AustinContext ctx, String sql) throws SQLException
    {
        return select(ctx, GenCtgEprEntryProcessorRun.class, sql);
    }
}
