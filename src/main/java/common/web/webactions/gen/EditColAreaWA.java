package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens a collaboration area in its setup to edit it.
 * Posts doit=edit_col_area with col_area_id to its page.
 */
public class EditColAreaWA extends WebAction
{
    public static final String DOIT = "edit_col_area";

    private static final String ACTION = "editcolarea";
    private static final String[] PARAMS = {"col_area_id"};

    public EditColAreaWA(AustinContext ctx, int colAreaId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(colAreaId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, DOIT, PARAMS);
    }
}
