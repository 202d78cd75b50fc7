package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows a step of a workflow.
 * Posts doit=view_wfl_step with wfl_id, wfl_name, wfl_step_id, wfl_step_name to its page.
 */
public class ViewWorkflowStepWA extends WebAction
{
    public static final String DOIT = "view_wfl_step";

    private static final String ACTION = "viewworkflowstep";
    private static final String[] PARAMS = {"wfl_id", "wfl_name", "wfl_step_id", "wfl_step_name"};

    public ViewWorkflowStepWA(AustinContext ctx, int wflId, String wflName, String wflStepId, String wflStepName)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_VIEW_BUTTON);
        setArg(0, Integer.valueOf(wflId));
        setArg(1, wflName);
        setArg(2, wflStepId);
        setArg(3, wflStepName);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP, DOIT, PARAMS);
    }
}
