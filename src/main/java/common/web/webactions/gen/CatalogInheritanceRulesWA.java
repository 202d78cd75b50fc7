package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows the inheritance rules of a catalog.
 * Posts doit=(none) with ctg_id to its page.
 */
public class CatalogInheritanceRulesWA extends WebAction
{
    public static final String DOIT = "";

    private static final String ACTION = "cataloginheritancerules";
    private static final String[] PARAMS = {"ctg_id"};

    public CatalogInheritanceRulesWA(AustinContext ctx, int ctgId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(ctgId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, DOIT, PARAMS);
    }
}
