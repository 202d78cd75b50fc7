/*
 * Registers two scheduler job runners, one deleting a catalog and one deleting a hierarchy. Each
 * reads its container id from a job parameter and reports progress as a single step. The runners
 * exist for the scheduler only once register has put them in ExecutableCache.
 */
package com.ibm.ccd.content.common;

import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;

import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.util.StringUtils;

/**
 * The scheduler's runners of the catalog delete (parameter catalog_id) and hierarchy delete
 * (parameter ctr_id) jobs that cat_delete and ctr_delete schedule; registered at start.
 */
public class ContainerDeleteJobs
{
    /** Registers the runners with the scheduler. */
    public static void register()
    {
        ExecutableCache.register(ExecutableEnum.CATALOG_DELETE_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                // A missing or non-numeric parameter becomes -1, which is passed to deleteCatalog
                // as it is.
                int ctgId = StringUtils.checkInt(job.getParam("catalog_id"), -1);
                // Progress goes 0 of 1 before the delete and 1 of 1 after. If the delete throws,
                // the final progress and the result text are skipped and the exception goes to the
                // scheduler.
                run.setProgress(0, 1, "Deleting catalog " + ctgId);
                ctx.getCatalogMgr().deleteCatalog(ctgId);
                run.setProgress(1, 1, "Deleted catalog " + ctgId);
                return "Deleted catalog " + ctgId;
            }
        });
        ExecutableCache.register(ExecutableEnum.CTR_DELETE_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                // Same steps as above, with the id from ctr_id and deleteCategoryTree doing the
                // work.
                int ctrId = StringUtils.checkInt(job.getParam("ctr_id"), -1);
                run.setProgress(0, 1, "Deleting hierarchy " + ctrId);
                ctx.getCatalogMgr().deleteCategoryTree(ctrId);
                run.setProgress(1, 1, "Deleted hierarchy " + ctrId);
                return "Deleted hierarchy " + ctrId;
            }
        });
    }
}
