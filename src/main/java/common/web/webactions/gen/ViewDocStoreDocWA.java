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
        super(ctx, ACTION,
            ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT, DOIT, PARAMS, ResourceList.COMMON_IMAGE_VIEW_BUTTON);
        setArg(0, docstoreSelectedPath);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT, DOIT, PARAMS);
    }
}
