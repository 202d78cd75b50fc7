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
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_NEW_BUTTON);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, DOIT, PARAMS);
    }
}
