package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/** Opens the script edit page on a new script of the given type (the type's number). */
public class NewScriptWA extends WebAction
{
    private static final String ACTION = "newscript";
    private static final String DOIT = "new";
    private static final String[] PARAMS = {"script_type"};

    public NewScriptWA(AustinContext ctx, int scriptType)
    {
        super(ctx);
        setArg(0, Integer.valueOf(scriptType));
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_SCRIPT, DOIT, PARAMS);
    }

    protected String getActionName()
    {
        return ACTION;
    }

    protected int getPage()
    {
        return ResourceList.PAGE_OBJ_EDIT_SCRIPT;
    }

    protected String getDoit()
    {
        return DOIT;
    }

    protected String[] getParamNames()
    {
        return PARAMS;
    }

    protected int getImageId()
    {
        return ResourceList.COMMON_IMAGE_NEW_BUTTON;
    }
}
