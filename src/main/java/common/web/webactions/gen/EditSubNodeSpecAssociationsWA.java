package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the sub specs of a spec node.
 * Posts doit=edit with spec_id, node_id to its page.
 */
public class EditSubNodeSpecAssociationsWA extends WebAction
{
    public static final String DOIT = "edit";

    private static final String ACTION = "editsubnodespecassociations";
    private static final String[] PARAMS = {"spec_id", "node_id"};

    public EditSubNodeSpecAssociationsWA(AustinContext ctx, int specId, int nodeId)
    {
        super(ctx);
        setArg(0, Integer.valueOf(specId));
        setArg(1, Integer.valueOf(nodeId));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_SUBNODE_SPEC_ASSOCIATIONS, DOIT, PARAMS);
    }

    protected String getActionName()
    {
        return ACTION;
    }

    protected int getPage()
    {
        return ResourceList.PAGE_OBJ_SUBNODE_SPEC_ASSOCIATIONS;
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
        return ResourceList.COMMON_IMAGE_EDIT_BUTTON;
    }
}
