package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the data entry screen for a new item of a catalog in a category.
 * Posts doit=add_item with catalog_id, ctr_id, selected_category, active_tab to its page.
 */
public class AddItemInDataEntryScreenWA extends WebAction
{
    public static final String DOIT = "add_item";

    private static final String ACTION = "additemindataentryscreen";
    private static final String[] PARAMS = {"catalog_id", "ctr_id", "selected_category", "active_tab"};

    public AddItemInDataEntryScreenWA(AustinContext ctx, int catalogId, int ctrId, int selectedCategory, int activeTab)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, DOIT, PARAMS, ResourceList.COMMON_IMAGE_ADD_BUTTON);
        setArg(0, Integer.valueOf(catalogId));
        setArg(1, Integer.valueOf(ctrId));
        setArg(2, Integer.valueOf(selectedCategory));
        setArg(3, Integer.valueOf(activeTab));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, DOIT, PARAMS);
    }
}
