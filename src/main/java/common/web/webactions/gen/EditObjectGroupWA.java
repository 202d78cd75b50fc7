package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.Exp;
import common.web.webactions.WebAction;

/**
 * Web action: Opens an access control group to edit it.
 * Posts doit=obg_edit with obg_id to its page.
 */
public class EditObjectGroupWA extends WebAction
{
    public static final String DOIT = "obg_edit";

    private static final String ACTION = "editobjectgroup";
    private static final String[] PARAMS = {"obg_id"};

    public EditObjectGroupWA(AustinContext ctx, int obgId)
    {
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(obgId));
    }

    public int getObgId()
    {
        return getInt(0);
    }

    /** Takes the obg_id from the browser when the action is submitted. */
    public void setObgId(Exp exp)
    {
        setArg(0, exp);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, DOIT, PARAMS);
    }
}
