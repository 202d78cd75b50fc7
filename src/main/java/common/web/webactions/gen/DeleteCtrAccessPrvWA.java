package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Deletes the access privileges of a role to a hierarchy.
 * Posts doit=delete_access with category_tree_id, roleid to the hierarchy access console.
 */
public class DeleteCtrAccessPrvWA extends WebAction
{
    public static final String DOIT = "delete_access";

    private static final String ACTION = "deletectraccessprv";
    private static final String[] PARAMS = {"category_tree_id", "roleid"};

    public DeleteCtrAccessPrvWA(AustinContext ctx, int categoryTreeId, int roleid)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_DELETE_BUTTON);
        setArg(0, Integer.valueOf(categoryTreeId));
        setArg(1, Integer.valueOf(roleid));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE, DOIT, PARAMS);
    }
}
