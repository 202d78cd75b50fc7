package com.ibm.ccd.workflow.common;

import com.ibm.ccd.admin.common.SvcShell;

import common.context.AustinContext;
import common.enum_.gen.AdminSvcTypeEnum;
import common.gendb.GenWflCaeColAreaEntry;
import common.gendb.GenWflCaeColAreaEntryTable;
import common.gendb.GenWflCoaCollaborationArea;
import common.gendb.GenWflCoaCollaborationAreaTable;
import common.logger.Logger;

/**
 * The workflowengine service: once a second it takes the entries of the collaboration areas
 * whose exit value is chosen (a performer's choice, or the Initial step's on check-out) and
 * moves each on through its area's workflow (CollaborationArea.advance), as the user who chose
 * the exit value, one entry a transaction.
 */
public class WorkflowEngineSvc extends SvcShell
{
    private static final Logger LOG = Logger.getLogger("workflowengine");

    public WorkflowEngineSvc()
    {
        super(AdminSvcTypeEnum.WORKFLOWENGINE_ENUM.getNonLocalizedString(), AdminSvcTypeEnum.WORKFLOWENGINE_ENUM);
    }

    protected void work()
    {
        AustinContext reader = new AustinContext();
        GenWflCaeColAreaEntry[] pending;
        try
        {
            pending = GenWflCaeColAreaEntryTable.getPending(reader);
        }
        catch (Exception e)
        {
            LOG.error("workflowengine: reading the entries to move", e);
            return;
        }
        finally
        {
            reader.getDBContext().cleanUp();
        }
        for (int i = 0; i < pending.length; i++)
        {
            move(pending[i]);
        }
    }

    /** Moves the entry on in its own transaction, as the user who chose its exit value. */
    private void move(GenWflCaeColAreaEntry entry)
    {
        AustinContext ctx = new AustinContext();
        try
        {
            GenWflCoaCollaborationArea row = GenWflCoaCollaborationAreaTable.getById(ctx, entry.getColAreaId());
            if (row == null || !ctx.getSecurityContext().validateForJob(entry.getExitUserId(), row.getCompanyId()))
            {
                LOG.error("workflowengine: the entry " + entry.getPrimaryKey() + " of the area " + entry.getColAreaId()
                    + " has no area or no valid user to move it");
                GenWflCaeColAreaEntryTable.moveToStep(ctx, entry.getColAreaId(), entry.getItemId(), entry.getStepName(),
                    entry.getEntered());
                return;
            }
            ctx.getDBContext().useTransaction();
            new CollaborationArea(ctx, row).advance(entry);
            ctx.getDBContext().commit();
        }
        catch (Exception e)
        {
            ctx.getDBContext().rollback();
            LOG.error("workflowengine: moving the entry " + entry.getPrimaryKey() + " of the area " + entry.getColAreaId(), e);
            // the entry stays in its step, its exit value to be chosen again, so that it is not retried every round
            ctx.getDBContext().cleanUp();
            try
            {
                GenWflCaeColAreaEntryTable.moveToStep(ctx, entry.getColAreaId(), entry.getItemId(), entry.getStepName(),
                    entry.getEntered());
            }
            catch (Exception again)
            {
                LOG.error("workflowengine: keeping the entry " + entry.getPrimaryKey() + " in its step", again);
            }
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }
}
