package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows the details of a job.
 * Posts doit=(none) with job_id to its page.
 */
public class ViewJobInforationWA extends WebAction
{
    public static final String DOIT = "";

    private static final String ACTION = "viewjobinformation";
    private static final String[] PARAMS = {"job_id"};

    public ViewJobInforationWA(AustinContext ctx, int jobId)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_JOB_DETAILS, DOIT, PARAMS, ResourceList.COMMON_IMAGE_VIEW_BUTTON);
        setArg(0, Integer.valueOf(jobId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_JOB_DETAILS, DOIT, PARAMS);
    }
}
