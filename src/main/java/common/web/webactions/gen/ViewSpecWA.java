package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/** Opens a spec (id, type) in the spec tree to look at it. */
public class ViewSpecWA extends WebAction
{
    private static final String ACTION = "viewspec";
    private static final String DOIT = "view";
    private static final String[] PARAMS = {"specid", "spec_type"};

    public ViewSpecWA(AustinContext ctx, int specId, String specType)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_SPEC_TREE, DOIT, PARAMS, ResourceList.COMMON_IMAGE_VIEW_BUTTON);
        setArg(0, Integer.valueOf(specId));
        setArg(1, specType);
    }

    /** The hidden form of the action and its function; once a page. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_SPEC_TREE, DOIT, PARAMS);
    }
}
