package common.web.webactions.gen;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows the differences an event of the history of a collaboration area entry made.
 * Posts doit=history_event with src_catalog_id, col_area_id, src_item_id, col_area_item_id, step_path, ceh_id to its page.
 */
public class ColAreaHistoryEventWA extends WebAction
{
    public static final String DOIT = "history_event";

    private static final String ACTION = "colareahistoryevent";
    private static final String[] PARAMS = {"src_catalog_id", "col_area_id", "src_item_id", "col_area_item_id", "step_path", "ceh_id"};

    public ColAreaHistoryEventWA(AustinContext ctx, int srcCatalogId, int colAreaId, int srcItemId, int colAreaItemId, String stepPath, int cehId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES, DOIT, PARAMS, ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON);
        setArg(0, Integer.valueOf(srcCatalogId));
        setArg(1, Integer.valueOf(colAreaId));
        setArg(2, Integer.valueOf(srcItemId));
        setArg(3, Integer.valueOf(colAreaItemId));
        setArg(4, stepPath);
        setArg(5, Integer.valueOf(cehId));
    }

    /** The action as posted. */
    public ColAreaHistoryEventWA(AustinContext ctx, HttpServletRequest request)
    {
        super(ctx, request, ACTION,
            ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES, DOIT, PARAMS, ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON);
    }

    public int getCehId()
    {
        return getInt(5);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES, DOIT, PARAMS);
    }
}
