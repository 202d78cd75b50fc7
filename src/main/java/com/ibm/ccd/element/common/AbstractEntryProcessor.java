package com.ibm.ccd.element.common;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.EntryProcessorStatusEnum;
import common.enum_.gen.EntryProcessorTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgEprEntryProcessorRun;
import common.gendb.GenCtgEprEntryProcessorRunTable;

/**
 * The base of the processors that work over many entries of a container (an item save, an item
 * macro): run records the run (tctg_epr_entry_processor_run, Running, then Completed or Error
 * with a digest), keeps its progress in the EntryProcessorStatusMgr while it goes on, and writes
 * the log of each entry to the document of buildDocPath. Each entry is processed in its own
 * transaction: one that fails is logged and rolled back and the run goes on.
 */
public abstract class AbstractEntryProcessor
{
    protected final AustinContext ctx;
    private final EntryProcessorTypeEnum type;

    protected AbstractEntryProcessor(AustinContext ctx, EntryProcessorTypeEnum type)
    {
        this.ctx = ctx;
        this.type = type;
    }

    /** Works on one entry; what it returns goes into the run's log. */
    protected abstract String processEntry(Object entry) throws Exception;

    /** The path of the document holding the log of the user's run of the type started at the time. */
    public static String buildDocPath(AustinContext ctx, String username, String type, Date startTime, int runId)
    {
        return "/entry_processor/" + username + "/" + type + "/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(startTime) + "_" + runId
            + ".log";
    }

    /**
     * Runs the processor over the entries of the container and returns the run's id. The caller
     * holds no open transaction: each entry and the run's record commit on their own.
     */
    public int run(ContainerTypeEnum containerType, int containerId, List entries) throws AustinException
    {
        Date start = new Date();
        int runId;
        int userId = ctx.getSecurityContext().getUserId();
        String username = ctx.getSecurityContext().getUsername();
        try
        {
            ctx.getDBContext().useTransaction();
            runId = GenCtgEprEntryProcessorRunTable.nextId(ctx);
            GenCtgEprEntryProcessorRunTable.insert(ctx, new GenCtgEprEntryProcessorRun(runId, ctx.getCompanyId(), userId, type.db,
                EntryProcessorStatusEnum.RUNNING_ENUM.db, containerType.db, containerId, entries.size(), start));
            ctx.getDBContext().commit();
        }
        catch (SQLException e)
        {
            ctx.getDBContext().rollback();
            throw new AustinException(e);
        }
        EntryProcessorStatusMgr status = EntryProcessorStatusMgr.inst();
        StringBuffer log = new StringBuffer();
        int failed = 0;
        try
        {
            for (int i = 0; i < entries.size(); i++)
            {
                status.setProgress(runId, i, entries.size());
                try
                {
                    ctx.getDBContext().useTransaction();
                    log.append(processEntry(entries.get(i))).append('\n');
                    ctx.getDBContext().commit();
                }
                catch (Exception e)
                {
                    ctx.getDBContext().rollback();
                    failed++;
                    log.append("Error: ").append(e.getMessage()).append('\n');
                }
            }
            status.setProgress(runId, entries.size(), entries.size());
        }
        finally
        {
            status.remove(runId);
        }
        String digest = (entries.size() - failed) + " of " + entries.size() + " entries processed" + (failed > 0 ? ", " + failed + " failed" : "");
        try
        {
            ctx.getDBContext().useTransaction();
            IDoc doc = ctx.getDocStoreMgr().create(buildDocPath(ctx, username, type.db, start, runId), true);
            doc.setContent(log.toString());
            GenCtgEprEntryProcessorRunTable.complete(ctx, runId, (failed > 0 ? EntryProcessorStatusEnum.ERROR_ENUM
                : EntryProcessorStatusEnum.COMPLETED_ENUM).db, digest, new Date());
            ctx.getDBContext().commit();
        }
        catch (SQLException e)
        {
            ctx.getDBContext().rollback();
            throw new AustinException(e);
        }
        return runId;
    }
}
