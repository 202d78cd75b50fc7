package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the system wide access of the roles.
 * Posts doit=edit to its page.
 */
public class EditSystemWideAccessWA extends WebAction
{
    public static final String DOIT = "edit";

    private static final String ACTION = "editsystemwideaccess";
    private static final String[] PARAMS = {};

    public EditSystemWideAccessWA(AustinContext ctx)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS, DOIT, PARAMS);
    }
}
