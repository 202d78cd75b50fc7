package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows the rows of a lookup table.
 * Posts doit=(none) with lkp_table_id, lkp_table_name to its page.
 */
public class BrowseLookupTableWA extends WebAction
{
    public static final String DOIT = "";

    private static final String ACTION = "browselookuptable";
    private static final String[] PARAMS = {"lkp_table_id", "lkp_table_name"};

    public BrowseLookupTableWA(AustinContext ctx, int lkpTableId, String lkpTableName)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_LKP_TABLE_POPUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_VIEW_BUTTON);
        setArg(0, Integer.valueOf(lkpTableId));
        setArg(1, lkpTableName);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_LKP_TABLE_POPUP, DOIT, PARAMS);
    }
}
