package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Deletes a lookup table.
 * Posts doit=delete with lkp_table_id to its page.
 */
public class LookupTableDeleteWA extends WebAction
{
    public static final String DOIT = "delete";

    private static final String ACTION = "lookuptabledelete";
    private static final String[] PARAMS = {"lkp_table_id"};

    public LookupTableDeleteWA(AustinContext ctx, int lkpTableId)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_LKP_MAIN, DOIT, PARAMS, ResourceList.COMMON_IMAGE_DELETE_BUTTON);
        setArg(0, Integer.valueOf(lkpTableId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_LKP_MAIN, DOIT, PARAMS);
    }
}
