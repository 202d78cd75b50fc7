package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows the progress of the last run of a job.
 * Posts doit=job with job_id, sch_id, sch_index to its page.
 */
public class SchRunProgressForJobWA extends WebAction
{
    public static final String DOIT = "job";

    private static final String ACTION = "schrunprogressforjob";
    private static final String[] PARAMS = {"job_id", "sch_id", "sch_index"};

    public SchRunProgressForJobWA(AustinContext ctx, int jobId, int schId, int schIndex)
    {
        super(ctx);
        setArg(0, Integer.valueOf(jobId));
        setArg(1, Integer.valueOf(schId));
        setArg(2, Integer.valueOf(schIndex));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_INFO, DOIT, PARAMS);
    }

    protected String getActionName()
    {
        return ACTION;
    }

    protected int getPage()
    {
        return ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_INFO;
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
        return ResourceList.COMMON_IMAGE_SCHEDULE_VIEW;
    }
}
