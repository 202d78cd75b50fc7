package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows the entries of a collaboration area in the collaboration console.
 * Posts doit=view_col_area_items with col_area_id to its page.
 */
public class EditColAreaItemsWA extends WebAction
{
    public static final String DOIT = "view_col_area_items";

    private static final String ACTION = "editcolareaitems";
    private static final String[] PARAMS = {"col_area_id"};

    public EditColAreaItemsWA(AustinContext ctx, int colAreaId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(colAreaId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE, DOIT, PARAMS);
    }
}
