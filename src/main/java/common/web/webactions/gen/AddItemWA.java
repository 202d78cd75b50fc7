package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the item page for a new item of a catalog in a category.
 * Posts doit=add_item with catalog_id, ctr_id, selected_category to its page.
 */
public class AddItemWA extends WebAction
{
    public static final String DOIT = "add_item";

    private static final String ACTION = "additem";
    private static final String[] PARAMS = {"catalog_id", "ctr_id", "selected_category"};

    public AddItemWA(AustinContext ctx, int catalogId, int ctrId, int selectedCategory)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM, DOIT, PARAMS, ResourceList.COMMON_IMAGE_ADD_BUTTON);
        setArg(0, Integer.valueOf(catalogId));
        setArg(1, Integer.valueOf(ctrId));
        setArg(2, Integer.valueOf(selectedCategory));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM, DOIT, PARAMS);
    }
}
