package common.web.webactions.gen;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.Exp;
import common.web.webactions.WebAction;

/**
 * Web action: Sets the script of a kind (its script type) of the catalog shown.
 * Posts doit=set_script with script_name, script_type to its page.
 */
public class SetCatalogScriptWA extends WebAction
{
    public static final String DOIT = "set_script";

    private static final String ACTION = "setcatalogscript";
    private static final String[] PARAMS = {"script_name", "script_type"};

    public SetCatalogScriptWA(AustinContext ctx, String scriptName, String scriptType)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CATALOG_DETAIL, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, scriptName);
        setArg(1, scriptType);
    }

    /** The action as posted. */
    public SetCatalogScriptWA(AustinContext ctx, HttpServletRequest request)
    {
        super(ctx, request, ACTION,
            ResourceList.PAGE_OBJ_CATALOG_DETAIL, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
    }

    public String getScriptName()
    {
        return getString(0);
    }

    public String getScriptType()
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
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CATALOG_DETAIL, DOIT, PARAMS);
    }
}
