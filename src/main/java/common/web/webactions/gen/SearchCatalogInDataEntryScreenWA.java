package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Searches a catalog in the data entry screen.
 * Posts doit=search_catalog with catalog_id to its page.
 */
public class SearchCatalogInDataEntryScreenWA extends WebAction
{
    public static final String DOIT = "search_catalog";

    private static final String ACTION = "searchcatalogindataentryscreen";
    private static final String[] PARAMS = {"catalog_id"};

    public SearchCatalogInDataEntryScreenWA(AustinContext ctx, int catalogId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH, DOIT, PARAMS, ResourceList.COMMON_IMAGE_SEARCH_BUTTON);
        setArg(0, Integer.valueOf(catalogId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH, DOIT, PARAMS);
    }
}
