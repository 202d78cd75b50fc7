package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/** Compares the run in progress of a schedule with the schedule's other runs (schedule_run_progress_compare). */
public class SchRunProgressForScheduleCurrentCompareWA extends WebAction
{
    private static final String ACTION = "schrunprogressforschedulecurrentcompare";
    private static final String DOIT = "schedule_current";
    private static final String[] PARAMS = {"job_id", "schedule_id", "schedule_index"};

    public SchRunProgressForScheduleCurrentCompareWA(AustinContext ctx, int jobId, int scheduleId, int scheduleIndex)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE, DOIT, PARAMS,
            ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_COMPARE_SCHEDULES);
        setArg(0, Integer.valueOf(jobId));
        setArg(1, Integer.valueOf(scheduleId));
        setArg(2, Integer.valueOf(scheduleIndex));
    }

    /** The action's hidden form and function, for a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE, DOIT, PARAMS);
    }
}
