package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the attribute search of a catalog.
 * Posts doit=(none) with ctg_id, version_id to its page.
 */
public class CatalogAttributeSearchWA extends WebAction
{
    public static final String DOIT = "";

    private static final String ACTION = "catalogattributesearch";
    private static final String[] PARAMS = {"ctg_id", "version_id"};

    public CatalogAttributeSearchWA(AustinContext ctx, int ctgId, int versionId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_CAT_FULL_SEARCH, DOIT, PARAMS, ResourceList.COMMON_IMAGE_SEARCH_BUTTON);
        setArg(0, Integer.valueOf(ctgId));
        setArg(1, Integer.valueOf(versionId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH, DOIT, PARAMS);
    }
}
