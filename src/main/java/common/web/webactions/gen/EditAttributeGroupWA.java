package common.web.webactions.gen;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens an attribute collection to edit it.
 * Posts doit=edit with grp_id to its page.
 */
public class EditAttributeGroupWA extends WebAction
{
    public static final String DOIT = "edit";

    private static final String ACTION = "editattributegroup";
    private static final String[] PARAMS = {"grp_id"};

    public EditAttributeGroupWA(AustinContext ctx, int grpId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(grpId));
    }

    /** The action as posted. */
    public EditAttributeGroupWA(AustinContext ctx, HttpServletRequest request)
    {
        super(ctx, request, ACTION,
            ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
    }

    public int getAttrGroupId()
    {
        return getInt(0);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, DOIT, PARAMS);
    }
}
