package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/** Starts a new spec of a type in the spec tree (the id is -1). */
public class NewSpecWA extends WebAction
{
    private static final String ACTION = "newspec";
    private static final String DOIT = "new_with_type";
    private static final String[] PARAMS = {"specid", "spec_type"};

    public NewSpecWA(AustinContext ctx, int specId, String specType)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_SPEC_TREE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_NEW_BUTTON);
        setArg(0, Integer.valueOf(specId));
        setArg(1, specType);
    }

    /** The hidden form of the action and its function; once a page. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_SPEC_TREE, DOIT, PARAMS);
    }

    /** The form and its function; popup posts the form into a new window. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink, boolean popup)
    {
        String html = getFormAndJS(ctx, backLink);
        return popup ? html.replaceFirst("<form method=post ", "<form method=post target=_blank ") : html;
    }
}
