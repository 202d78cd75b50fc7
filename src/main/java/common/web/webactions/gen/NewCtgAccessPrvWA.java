package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the catalog access privileges for a new role.
 * Posts doit=new_access to its page.
 */
public class NewCtgAccessPrvWA extends WebAction
{
    public static final String DOIT = "new_access";

    private static final String ACTION = "newctgaccessprv";
    private static final String[] PARAMS = {};

    public NewCtgAccessPrvWA(AustinContext ctx)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CTG_ACCESS_PRV, DOIT, PARAMS, ResourceList.COMMON_IMAGE_NEW_BUTTON);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CTG_ACCESS_PRV, DOIT, PARAMS);
    }
}
