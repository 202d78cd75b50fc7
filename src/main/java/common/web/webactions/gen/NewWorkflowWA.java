package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the workflow setup for a new workflow.
 * Posts doit=new_wfl to its page.
 */
public class NewWorkflowWA extends WebAction
{
    public static final String DOIT = "new_wfl";

    private static final String ACTION = "newworkflow";
    private static final String[] PARAMS = {};

    public NewWorkflowWA(AustinContext ctx)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_WORKFLOW_SETUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_NEW_BUTTON);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_WORKFLOW_SETUP, DOIT, PARAMS);
    }
}
