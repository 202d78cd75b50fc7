package common.web.webactions.gen;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.Exp;
import common.web.webactions.WebAction;

/**
 * Web action: Sets the script of a kind of the hierarchy shown.
 * Posts doit=set_script with script_name, type to its page.
 */
public class SetCategoryTreeScriptWA extends WebAction
{
    public static final String DOIT = "set_script";

    private static final String ACTION = "setcategorytreescript";
    private static final String[] PARAMS = {"script_name", "type"};

    public SetCategoryTreeScriptWA(AustinContext ctx, String scriptName, String type)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, scriptName);
        setArg(1, type);
    }

    /** The action as posted. */
    public SetCategoryTreeScriptWA(AustinContext ctx, HttpServletRequest request)
    {
        super(ctx, request, ACTION,
            ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
    }

    public String getScriptName()
    {
        return getString(0);
    }

    public String getType()
    {
        return getString(1);
    }

    /** Takes the script_name from the browser when the action is submitted. */
    public void setScriptName(Exp exp)
    {
        setArg(0, exp);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL, DOIT, PARAMS);
    }
}
