package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Shows a document of the document store by its path.
 * Posts doit=view with docstore_selected_path to its page.
 */
public class ViewDocStoreDocWA extends WebAction
{
    public static final String DOIT = "view";

    private static final String ACTION = "viewdocstoredoc";
    private static final String[] PARAMS = {"docstore_selected_path"};

    public ViewDocStoreDocWA(AustinContext ctx, String docstoreSelectedPath)
    {
        super(ctx);
        setArg(0, docstoreSelectedPath);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT, DOIT, PARAMS);
    }

    protected String getActionName()
    {
        return ACTION;
    }

    protected int getPage()
    {
        return ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT;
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
