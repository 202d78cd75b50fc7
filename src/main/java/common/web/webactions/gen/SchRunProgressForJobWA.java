/*
 * Builds an action that posts doit=job with job_id, schedule_id and schedule_index to the schedule
 * run progress compare page, shown with the compare-schedules image. Each instance holds the
 * values for one link, and getFormAndJS writes the hidden form and function that such links submit
 * through, once per page.
 */
package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/** Compares the progress of the runs of a job (schedule_run_progress_compare). */
public class SchRunProgressForJobWA extends WebAction
{
    private static final String ACTION = "schrunprogressforjob";
    /**
     * Six compare actions share this page, params and image, and differ only in their action name
     * and this value.
     */
    private static final String DOIT = "job";
    private static final String[] PARAMS = {"job_id", "schedule_id", "schedule_index"};

    public SchRunProgressForJobWA(AustinContext ctx, int jobId, int scheduleId, int scheduleIndex)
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
