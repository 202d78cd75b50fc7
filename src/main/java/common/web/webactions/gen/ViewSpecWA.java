package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows a spec.
 * Posts doit=view with spec_id, spec_type to its page.
 */
public class ViewSpecWA extends WebAction
{
    public static final String DOIT = "view";

    private static final String ACTION = "viewspec";
    private static final String[] PARAMS = {"spec_id", "spec_type"};

    public ViewSpecWA(AustinContext ctx, int specId, String specType)
    {
        super(ctx);
        setArg(0, Integer.valueOf(specId));
        setArg(1, specType);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_VIEW_SPEC, DOIT, PARAMS);
    }

    protected String getActionName()
    {
        return ACTION;
    }

    protected int getPage()
    {
        return ResourceList.PAGE_OBJ_VIEW_SPEC;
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
        return ResourceList.COMMON_IMAGE_VIEW_BUTTON;
    }
}
