package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the items of a category in the data entry screen.
 * Posts doit=modify_items with catalog_id, ctr_id, selected_category to its page.
 */
public class ModifyItemsInDataEntryScreenWA extends WebAction
{
    public static final String DOIT = "modify_items";

    private static final String ACTION = "modifyitemsindataentryscreen";
    private static final String[] PARAMS = {"catalog_id", "ctr_id", "selected_category"};

    public ModifyItemsInDataEntryScreenWA(AustinContext ctx, int catalogId, int ctrId, int selectedCategory)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(catalogId));
        setArg(1, Integer.valueOf(ctrId));
        setArg(2, Integer.valueOf(selectedCategory));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, DOIT, PARAMS);
    }
}
