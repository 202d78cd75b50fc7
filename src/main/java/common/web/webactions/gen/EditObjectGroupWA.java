package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/** Opens the access control group page on a group (obg_id). */
public class EditObjectGroupWA extends WebAction
{
    private static final String ACTION = "editobjectgroup";
    private static final String DOIT = "edit_obg";
    private static final String[] PARAMS = {"obg_id"};

    public EditObjectGroupWA(AustinContext ctx, int obgId)
    {
        super(ctx);
        setArg(0, Integer.valueOf(obgId));
    }

    /** The group, or an expression (Exp) that gives it in the browser. */
    public void setObgId(Object obgId)
    {
        setArg(0, obgId);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, DOIT, PARAMS);
    }

    protected String getActionName()
    {
        return ACTION;
    }

    protected int getPage()
    {
        return ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP;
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
