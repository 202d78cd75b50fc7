package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/** Opens the sub-spec associations of a spec node (spec id, node id, node name). */
public class EditSubNodeSpecAssociationsWA extends WebAction
{
    private static final String ACTION = "editsubnodespecassociations";
    private static final String DOIT = "view";
    private static final String[] PARAMS = {"spec_id", "node_id", "node_name"};

    public EditSubNodeSpecAssociationsWA(AustinContext ctx, int specId, int nodeId, String nodeName)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_SUBNODE_SPEC_ASSOCIATIONS, DOIT, PARAMS, ResourceList.SPECS_IMAGE_SPEC_NODE_DETAILS);
        setArg(0, Integer.valueOf(specId));
        setArg(1, Integer.valueOf(nodeId));
        setArg(2, nodeName);
    }

    /** The hidden form of the action and its function; once a page. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_SUBNODE_SPEC_ASSOCIATIONS, DOIT, PARAMS);
    }
}
