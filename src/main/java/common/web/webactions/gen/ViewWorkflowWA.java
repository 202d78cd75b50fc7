package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows a workflow in the workflow setup.
 * Posts doit=view_wfl with wfl_id, wfl_name to its page.
 */
public class ViewWorkflowWA extends WebAction
{
    public static final String DOIT = "view_wfl";

    private static final String ACTION = "viewworkflow";
    private static final String[] PARAMS = {"wfl_id", "wfl_name"};

    public ViewWorkflowWA(AustinContext ctx, int wflId, String wflName)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_WORKFLOW_SETUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_VIEW_BUTTON);
        setArg(0, Integer.valueOf(wflId));
        setArg(1, wflName);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_WORKFLOW_SETUP, DOIT, PARAMS);
    }
}
