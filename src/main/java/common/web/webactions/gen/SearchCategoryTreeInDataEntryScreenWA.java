package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Searches a hierarchy in the data entry screen.
 * Posts doit=search_category_tree with ctr_id to its page.
 */
public class SearchCategoryTreeInDataEntryScreenWA extends WebAction
{
    public static final String DOIT = "search_category_tree";

    private static final String ACTION = "searchcategorytreeindataentryscreen";
    private static final String[] PARAMS = {"ctr_id"};

    public SearchCategoryTreeInDataEntryScreenWA(AustinContext ctx, int ctrId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH, DOIT, PARAMS, ResourceList.COMMON_IMAGE_SEARCH_BUTTON);
        setArg(0, Integer.valueOf(ctrId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH, DOIT, PARAMS);
    }
}
