package common.menu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import common.context.AustinContext;
import common.locale.ResourceList;

/** Links to the pages of the page registry. */
public class Tools
{
    public static String getURL(AustinContext ctx, int page)
    {
        return ctx.getPageURL(page);
    }

    /** The text of a page's title tag. */
    public static String displayTitle(AustinContext ctx, int page)
    {
        return ctx.getPageTitle(page);
    }

    /** The link that shows a file of the document store; null where there is no path. */
    public static String getDocURL(AustinContext ctx, String path)
    {
        if (path == null)
        {
            return null;
        }
        try
        {
            return getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT_CONTENT) + "?docstore_selected_path=" + URLEncoder.encode(path, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
