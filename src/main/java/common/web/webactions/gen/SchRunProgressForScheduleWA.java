/*
 * Builds an action that posts doit=schedule with job_id, schedule_id and schedule_index to the
 * schedule run progress compare page, shown with the compare-schedules image. Each instance holds
 * the values for one link, and getFormAndJS writes the hidden form and function that such links
 * submit through, once per page.
 */
package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/** Compares the progress of the runs of a schedule (schedule_run_progress_compare). */
public class SchRunProgressForScheduleWA extends WebAction
{
    private static final String ACTION = "schrunprogressforschedule";
    private static final String DOIT = "schedule";
    private static final String[] PARAMS = {"job_id", "schedule_id", "schedule_index"};

    public SchRunProgressForScheduleWA(AustinContext ctx, int jobId, int scheduleId, int scheduleIndex)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE, DOIT, PARAMS,
            ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_COMPARE_SCHEDULES);
        // Indexes follow PARAMS order: 0 is job_id, 1 is schedule_id and 2 is schedule_index.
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
