package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the attribute collection page for a new collection.
 * Posts doit=new to its page.
 */
public class NewAttributeGroupWA extends WebAction
{
    public static final String DOIT = "new";

    private static final String ACTION = "newattributegroup";
    private static final String[] PARAMS = {};

    public NewAttributeGroupWA(AustinContext ctx)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_NEW_BUTTON);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, DOIT, PARAMS);
    }
}
