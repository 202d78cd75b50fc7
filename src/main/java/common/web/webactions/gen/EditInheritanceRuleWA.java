package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens an inheritance rule to edit it.
 * Posts doit=edit with rule_id to its page.
 */
public class EditInheritanceRuleWA extends WebAction
{
    public static final String DOIT = "edit";

    private static final String ACTION = "editinheritancerule";
    private static final String[] PARAMS = {"rule_id"};

    public EditInheritanceRuleWA(AustinContext ctx, int ruleId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_CREATE_INHERITANCE_RULE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(ruleId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CREATE_INHERITANCE_RULE, DOIT, PARAMS);
    }
}
