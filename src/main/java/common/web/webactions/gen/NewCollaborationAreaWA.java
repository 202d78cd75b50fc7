package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the collaboration area setup for a new area.
 * Posts doit=new_col_area to its page.
 */
public class NewCollaborationAreaWA extends WebAction
{
    public static final String DOIT = "new_col_area";

    private static final String ACTION = "newcollaborationarea";
    private static final String[] PARAMS = {};

    public NewCollaborationAreaWA(AustinContext ctx)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_NEW_BUTTON);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, DOIT, PARAMS);
    }
}
