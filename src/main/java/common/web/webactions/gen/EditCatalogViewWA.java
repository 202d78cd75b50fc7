package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens a view of a catalog to edit it.
 * Posts doit=edit with catalog_id, view_id to its page.
 */
public class EditCatalogViewWA extends WebAction
{
    public static final String DOIT = "edit";

    private static final String ACTION = "editcatalogview";
    private static final String[] PARAMS = {"catalog_id", "view_id"};

    public EditCatalogViewWA(AustinContext ctx, int catalogId, int viewId)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CTG_VIEW, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(catalogId));
        setArg(1, Integer.valueOf(viewId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CTG_VIEW, DOIT, PARAMS);
    }
}
