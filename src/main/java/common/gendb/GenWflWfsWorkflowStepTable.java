package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/**
 * The steps of the workflow definitions (table twfl_wfs_workflow_step) and their exit values,
 * performers and attribute collections (table twfl_wsd_step_detail).
 */
public class GenWflWfsWorkflowStepTable extends GenTable
{
    public static int insert(AustinContext ctx, GenWflWfsWorkflowStep row) throws SQLException
    {
        return insertRow(ctx, "twfl_wfs_workflow_step", row);
    }

    public static int insertDetail(AustinContext ctx, GenWflWsdStepDetail row) throws SQLException
    {
        return insertRow(ctx, "twfl_wsd_step_detail", row);
    }

    /** The workflow's steps, by id. */
    public static GenWflWfsWorkflowStep[] getByWflId(AustinContext ctx, int wflId) throws SQLException
    {
        return select(ctx, GenWflWfsWorkflowStep.class,
            "select * from twfl_wfs_workflow_step where wfs_wfd_id = ? order by wfs_id", wflId);
    }

    /** The details of the workflow's steps, in the order written. */
    public static GenWflWsdStepDetail[] getDetailsByWflId(AustinContext ctx, int wflId) throws SQLException
    {
        return select(ctx, GenWflWsdStepDetail.class,
            "select * from twfl_wsd_step_detail where wsd_wfd_id = ? order by wsd_wfs_id, wsd_seq", wflId);
    }

    /** Deletes the workflow's steps and their details. */
    public static void deleteByWflId(AustinContext ctx, int wflId) throws SQLException
    {
        update(ctx, "delete from twfl_wsd_step_detail where wsd_wfd_id = ?", wflId);
        update(ctx, "delete from twfl_wfs_workflow_step where wfs_wfd_id = ?", wflId);
    }
}
