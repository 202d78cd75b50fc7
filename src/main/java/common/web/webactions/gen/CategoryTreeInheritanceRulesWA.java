package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows the inheritance rules of a hierarchy.
 * Posts doit=(none) with ctr_id to its page.
 */
public class CategoryTreeInheritanceRulesWA extends WebAction
{
    public static final String DOIT = "";

    private static final String ACTION = "categorytreeinheritancerules";
    private static final String[] PARAMS = {"ctr_id"};

    public CategoryTreeInheritanceRulesWA(AustinContext ctx, int ctrId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(ctrId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, DOIT, PARAMS);
    }
}
