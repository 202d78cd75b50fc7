package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens a category to edit it.
 * Posts doit=edit_category with ctr_id, category_id, version_id to its page.
 */
public class EditCategoryWA extends WebAction
{
    public static final String DOIT = "edit_category";

    private static final String ACTION = "editcategorydetail";
    private static final String[] PARAMS = {"ctr_id", "category_id", "version_id"};

    public EditCategoryWA(AustinContext ctx, int ctrId, int categoryId, int versionId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(ctrId));
        setArg(1, Integer.valueOf(categoryId));
        setArg(2, Integer.valueOf(versionId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY, DOIT, PARAMS);
    }
}
