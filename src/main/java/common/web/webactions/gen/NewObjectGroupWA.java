package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the access control group page for a new group.
 * Posts doit=new_obg to its page.
 */
public class NewObjectGroupWA extends WebAction
{
    public static final String DOIT = "new_obg";

    private static final String ACTION = "newobjectgroup";
    private static final String[] PARAMS = {};

    public NewObjectGroupWA(AustinContext ctx)
    {
        super(ctx);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, DOIT, PARAMS);
    }

    protected String getActionName()
    {
        return ACTION;
    }

    protected int getPage()
    {
        return ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP;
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
