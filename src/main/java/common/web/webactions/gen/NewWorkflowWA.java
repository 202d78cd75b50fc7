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
        super(ctx);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_WORKFLOW_SETUP, DOIT, PARAMS);
    }

    protected String getActionName()
    {
        return ACTION;
    }

    protected int getPage()
    {
        return ResourceList.PAGE_OBJ_WORKFLOW_SETUP;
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
        return ResourceList.COMMON_IMAGE_NEW_BUTTON;
    }
}
