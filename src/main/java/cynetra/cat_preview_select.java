/*
 * Renders, for a logged-in user, an HTML page listing the primary keys of the items in the
 * selection named by the selection_id parameter, then a form that posts to the run-preview-script
 * page and a back button. A missing or invalid session context forwards to the login page before
 * any HTML is written. A user without the view right gets an error message in place of the table
 * and form, but the back button and the closing tags still render. Once the login check passes,
 * the finally block cleans up the database context and releases the page context on every path.
 */
package cynetra;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.locale.AustinPage;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.StringUtils;

/**
 * "Preview current selection": the items of the posted selection (selection_id), by primary key,
 * the button to the preview script steps, and the link back to the page that posted it.
 */
public class cat_preview_select extends HttpJspBase
{
    private static final int subMenu = ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT;

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
        // The page context buffers output in 8192 bytes with autoflush. That buffer is what lets
        // the login branch below clear and forward, because nothing has been sent yet.
        PageContext pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response, "", true, 8192, true);
        JspWriter out = pageContext.getOut();
        AustinContext ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
        {
            // Discards anything buffered so the forward can replace the response. It returns
            // before the try, so the finally block does not run on this path.
            out.clear();
            pageContext.forward(AustinPage.get(ResourceList.PAGE_OBJ_ENTER_LOGIN).getURL());
            return;
        }
        FuzaoRequest req = new FuzaoRequest(request);
        try
        {
            out.println("<html><head><title>" + StringUtils.escapeForHTML(ctx.getPageTitle(subMenu)) + "</title>"
                + ctx.getGUIContext().getLook().getStyleSheet() + UtilBean.getAppFont(ctx) + "</head><body>");
            if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_PREVIEW_SELECT__view))
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_NOT_ENOUGH_PRIVILEGES)));
            }
            else
            {
                // The raw parameter passes through Checks.checkSelectionId before the lookup. Any
                // exception there, including a null selection reaching getName below, is caught
                // and shown as an error.
                ISelection selection = ctx.getCatalogMgr().getSelection(ctx, Checks.checkSelectionId(req.getParameter("selection_id")));
                TableBean table = new TableBean(null, ctx, subMenu, ctx.getPageTitle(subMenu) + ": " + StringUtils.escapeForHTML(selection.getName()),
                    1, new String[] {ctx.getMessage(ResourceList.SPEC_INFO_ITEM_PRIMARY_KEY).toString()}, null);
                // Each item yields one single-column row of its HTML-escaped primary key. The raw
                // iterator's elements are cast to IItem.
                for (Iterator it = selection.getItemSet(true).getIterator(); it.hasNext();)
                {
                    table.addRow(new String[] {StringUtils.escapeForHTML(((IItem) it.next()).getPrimaryKey())});
                }
                out.println(table.displayTable());
                out.println("<form method=post action='" + common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT)
                    + "'><input type=submit value=\"" + ctx.getMessage(ResourceList.CATALOG_INFO_RUN_CATALOG_PREVIEW_SCRIPT) + "\"></form>");
            }
            // Reached on both the allowed and the refused branch, so the back link always closes a
            // successful page.
            ButtonList buttons = new ButtonList();
            buttons.addButton(ctx, new BackLink(req));
            out.println(buttons + "</body></html>");
        }
        catch (Exception e)
        {
            // The normal closing line may not have run, so this path writes its own closing tags
            // after the error.
            out.println(UtilBean.showError(ctx, e.getMessage()) + "</body></html>");
        }
        finally
        {
            ctx.getDBContext().cleanUp();
            JspFactory.getDefaultFactory().releasePageContext(pageContext);
        }
    }
}
