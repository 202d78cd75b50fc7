package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Compares the progress of a run of a job with the runs of the job running now.
 * Posts doit=job_current_compare with job_id, schedule_id, schedule_index to its page.
 */
public class SchRunProgressForJobCurrentCompareWA extends WebAction
{
    public static final String DOIT = "job_current_compare";

    private static final String ACTION = "schrunprogressforjobcurrentcompare";
    private static final String[] PARAMS = {"job_id", "schedule_id", "schedule_index"};

    public SchRunProgressForJobCurrentCompareWA(AustinContext ctx, int jobId, int scheduleId, int scheduleIndex)
    {
        super(ctx);
        setArg(0, Integer.valueOf(jobId));
        setArg(1, Integer.valueOf(scheduleId));
        setArg(2, Integer.valueOf(scheduleIndex));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE, DOIT, PARAMS);
    }

    protected String getActionName()
    {
        return ACTION;
    }

    protected int getPage()
    {
        return ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE;
    }

    protected String getDoit()
    {
        return DOIT;
    }

    protected String[] getParamNames()
    {
        return PARAMS;
    }

    protected int getImageId()
    {
        return ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON;
    }
}
