package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Deletes the access privileges of a role to a catalog.
 * Posts doit=delete_access with catalogid, roleid to the catalog access console.
 */
public class DeleteCtgAccessPrvWA extends WebAction
{
    public static final String DOIT = "delete_access";

    private static final String ACTION = "deletectgaccessprv";
    private static final String[] PARAMS = {"catalogid", "roleid"};

    public DeleteCtgAccessPrvWA(AustinContext ctx, int catalogid, int roleid)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_DELETE_BUTTON);
        setArg(0, Integer.valueOf(catalogid));
        setArg(1, Integer.valueOf(roleid));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE, DOIT, PARAMS);
    }
}
