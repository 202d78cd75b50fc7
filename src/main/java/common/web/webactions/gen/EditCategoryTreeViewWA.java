package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.Exp;
import common.web.webactions.WebAction;

/**
 * Web action: Opens a view of a hierarchy to edit it.
 * Posts doit=edit with ctr_name, view_name, view_id, sequence to its page.
 */
public class EditCategoryTreeViewWA extends WebAction
{
    public static final String DOIT = "edit";

    private static final String ACTION = "editcategorytreeview";
    private static final String[] PARAMS = {"ctr_name", "view_name", "view_id", "sequence"};

    public EditCategoryTreeViewWA(AustinContext ctx, String ctrName, String viewName, int viewId, int sequence)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_CTR_VIEW, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, ctrName);
        setArg(1, viewName);
        setArg(2, Integer.valueOf(viewId));
        setArg(3, Integer.valueOf(sequence));
    }

    /** Takes the view_name from the browser when the action is submitted. */
    public void setViewname(Exp exp)
    {
        setArg(1, exp);
    }

    /** Takes the view_id from the browser when the action is submitted. */
    public void setViewid(Exp exp)
    {
        setArg(2, exp);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_CTR_VIEW, DOIT, PARAMS);
    }
}
