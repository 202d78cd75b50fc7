package common.web.webactions.gen;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows the differences between an entry of a collaboration area and its source entry.
 * Posts doit=view_diffs with src_catalog_id, col_area_id, src_item_id, col_area_item_id, step_path to its page.
 */
public class ViewColAreaItemDiffsWA extends WebAction
{
    public static final String DOIT = "view_diffs";

    private static final String ACTION = "viewcolareaitemdiffs";
    private static final String[] PARAMS = {"src_catalog_id", "col_area_id", "src_item_id", "col_area_item_id", "step_path"};

    public ViewColAreaItemDiffsWA(AustinContext ctx, int srcCatalogId, int colAreaId, int srcItemId, int colAreaItemId, String stepPath)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES, DOIT, PARAMS, ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON);
        setArg(0, Integer.valueOf(srcCatalogId));
        setArg(1, Integer.valueOf(colAreaId));
        setArg(2, Integer.valueOf(srcItemId));
        setArg(3, Integer.valueOf(colAreaItemId));
        setArg(4, stepPath);
    }

    /** The action as posted. */
    public ViewColAreaItemDiffsWA(AustinContext ctx, HttpServletRequest request)
    {
        super(ctx, request, ACTION,
            ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES, DOIT, PARAMS, ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON);
    }

    public int getSrcCatalogId()
    {
        return getInt(0);
    }

    public int getColAreaId()
    {
        return getInt(1);
    }

    public int getSrcItemId()
    {
        return getInt(2);
    }

    public int getColAreaItemId()
    {
        return getInt(3);
    }

    public String getStepPath()
    {
        return getString(4);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES, DOIT, PARAMS);
    }
}
