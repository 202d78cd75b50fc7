package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the access privileges of a role to a hierarchy.
 * Posts doit=edit_access with category_tree_id, roleid, rolename to its page.
 */
public class EditCtrAccessPrvWA extends WebAction
{
    public static final String DOIT = "edit_access";

    private static final String ACTION = "editctraccessprv";
    private static final String[] PARAMS = {"category_tree_id", "roleid", "rolename"};

    public EditCtrAccessPrvWA(AustinContext ctx, int categoryTreeId, int roleid, String rolename)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(categoryTreeId));
        setArg(1, Integer.valueOf(roleid));
        setArg(2, rolename);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, DOIT, PARAMS);
    }
}
