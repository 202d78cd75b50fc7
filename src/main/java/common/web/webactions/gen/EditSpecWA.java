package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/** Opens a spec (id, type) in the spec tree to change it. */
public class EditSpecWA extends WebAction
{
    private static final String ACTION = "editspec";
    private static final String DOIT = "edit";
    private static final String[] PARAMS = {"specid", "spec_type"};

    public EditSpecWA(AustinContext ctx, int specId, String specType)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_SPEC_TREE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(specId));
        setArg(1, specType);
    }

    /** The hidden form of the action and its function; once a page. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_SPEC_TREE, DOIT, PARAMS);
    }

    /** The action's hidden form alone. */
    public static String getForm(AustinContext ctx, BackLink backLink)
    {
        return getForm(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_SPEC_TREE, DOIT, PARAMS);
    }

    /** The action's function alone. */
    public static String getJSAction()
    {
        return getJS(ACTION, PARAMS);
    }
}
