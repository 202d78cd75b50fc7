package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the hierarchy access privileges for a new role.
 * Posts doit=new_access with category_tree_id to its page.
 */
public class NewCtrAccessPrvWA extends WebAction
{
    public static final String DOIT = "new_access";

    private static final String ACTION = "newctraccessprv";
    private static final String[] PARAMS = {"category_tree_id"};

    public NewCtrAccessPrvWA(AustinContext ctx, int categoryTreeId)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, DOIT, PARAMS, ResourceList.COMMON_IMAGE_NEW_BUTTON);
        setArg(0, Integer.valueOf(categoryTreeId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, DOIT, PARAMS);
    }
}
