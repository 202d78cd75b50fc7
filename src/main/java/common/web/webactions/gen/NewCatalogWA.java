package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the page that creates a catalog.
 * Posts doit=new to its page.
 */
public class NewCatalogWA extends WebAction
{
    public static final String DOIT = "new";

    private static final String ACTION = "newcatalog";
    private static final String[] PARAMS = {};

    public NewCatalogWA(AustinContext ctx)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CAT_CREATE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_NEW_BUTTON);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CAT_CREATE, DOIT, PARAMS);
    }
}
