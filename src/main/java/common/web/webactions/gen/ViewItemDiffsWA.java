package common.web.webactions.gen;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows the differences between two versions of an item.
 * Posts doit=view_diffs with item_id, version_id1, version_id2 to its page.
 */
public class ViewItemDiffsWA extends WebAction
{
    public static final String DOIT = "view_diffs";

    private static final String ACTION = "viewitemdiffs";
    private static final String[] PARAMS = {"item_id", "version_id1", "version_id2"};

    public ViewItemDiffsWA(AustinContext ctx, int itemId, int versionId1, int versionId2)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_CAT_ITEM_DIFFERENCES, DOIT, PARAMS, ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON);
        setArg(0, Integer.valueOf(itemId));
        setArg(1, Integer.valueOf(versionId1));
        setArg(2, Integer.valueOf(versionId2));
    }

    /** The action as posted. */
    public ViewItemDiffsWA(AustinContext ctx, HttpServletRequest request)
    {
        super(ctx, request, ACTION,
            ResourceList.PAGE_OBJ_CAT_ITEM_DIFFERENCES, DOIT, PARAMS, ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON);
    }

    public int getItemId()
    {
        return getInt(0);
    }

    public int getVersionId1()
    {
        return getInt(1);
    }

    public int getVersionId2()
    {
        return getInt(2);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CAT_ITEM_DIFFERENCES, DOIT, PARAMS);
    }
}
