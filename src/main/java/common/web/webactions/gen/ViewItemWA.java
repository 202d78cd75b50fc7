package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows an item.
 * Posts doit=view_item with catalog_id, item_id, version_id, active_tab to its page.
 */
public class ViewItemWA extends WebAction
{
    public static final String DOIT = "view_item";

    private static final String ACTION = "viewitem";
    private static final String[] PARAMS = {"catalog_id", "item_id", "version_id", "active_tab"};

    public ViewItemWA(AustinContext ctx, int catalogId, int itemId, int versionId, int activeTab)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM, DOIT, PARAMS, ResourceList.COMMON_IMAGE_VIEW_BUTTON);
        setArg(0, Integer.valueOf(catalogId));
        setArg(1, Integer.valueOf(itemId));
        setArg(2, Integer.valueOf(versionId));
        setArg(3, Integer.valueOf(activeTab));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM, DOIT, PARAMS);
    }
}
