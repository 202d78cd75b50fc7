/*
 * Serves the catalog access console page. A request without a session context, or with an invalid
 * one, is forwarded to the login page. Otherwise the page checks the view privilege and, when
 * asked, deletes one catalog's privileges for one role. CatalogAccessConsole then draws the
 * privilege table, followed by back and New buttons and the Edit, New and Delete forms with their
 * scripts. Every step uses the same session context.
 */
package administration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.console.security.CatalogAccessConsole;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.gendb.GenSecCapCtgAccessPrvTable;
import common.jspTools.UtilBean;
import common.locale.AustinPage;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.StringUtils;
import common.web.webactions.gen.DeleteCtgAccessPrvWA;
import common.web.webactions.gen.EditCtgAccessPrvWA;
import common.web.webactions.gen.NewCtgAccessPrvWA;

/**
 * The catalog access console: the catalogs' access privileges by role, as ctr_access_console lists
 * the hierarchies'. A catalog's name opens its role's privileges on ctg_access_prv (Edit), New opens
 * that page, and Delete (doit=delete_access with catalogid, roleid) removes the role's privileges.
 */
public class ctg_access_console extends HttpJspBase
{
    /**
     * The title, menu URL, console and scroller all take this one key, so they all refer to the
     * same menu entry.
     */
    private static final int subMenu = ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE;

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
        PageContext pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response, "", true, 8192, true);
        JspWriter out = pageContext.getOut();
        AustinContext ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        // Both a missing context and a security context that is no longer valid lead to the login
        // page.
        if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
        {
            // Drops anything already buffered, so the forwarded login page is the only output.
            out.clear();
            pageContext.forward(AustinPage.get(ResourceList.PAGE_OBJ_ENTER_LOGIN).getURL());
            return;
        }
        FuzaoRequest req = new FuzaoRequest(request);
        try
        {
            out.println("<html><head><title>" + Tools.displayTitle(ctx, subMenu) + "</title>"
                + ctx.getGUIContext().getLook().getStyleSheet() + UtilBean.getAppFont(ctx) + "</head><body>");
            if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_ACCESS_CONSOLE__view))
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_NOT_ENOUGH_PRIVILEGES)));
            }
            else
            {
                // Deletion happens before the console is built, so the table shown already lacks
                // the deleted row.
                if (DeleteCtgAccessPrvWA.DOIT.equals(req.getParameter("doit")))
                {
                    // A missing or non-numeric catalogid or roleid becomes -1.
                    GenSecCapCtgAccessPrvTable.deleteByContainerRole(ctx, ContainerTypeEnum.CATALOG_ENUM.db,
                        StringUtils.checkInt(req.getParameter("catalogid"), -1), StringUtils.checkInt(req.getParameter("roleid"), -1));
                }
                // The console writes straight to this page's writer, so its four calls must stay
                // in this order: form start, table, form end, then reload form.
                IConsole console = new CatalogAccessConsole(ctx, req, out, subMenu);
                console.startTableForm();
                console.display();
                console.endTableForm();
                console.displayReloadForm();

                BackLink backLink = new BackLink(req);
                // The Edit and New forms get this link, which leads back to this console; the
                // Delete form keeps the plain back link.
                BackLink returnLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), console.getTitle(), "");
                ButtonList buttons = new ButtonList();
                buttons.addButton(ctx, backLink);
                buttons.addButton(new NewCtgAccessPrvWA(ctx).getSubmit(true));
                out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons) + buttons);
                out.println(EditCtgAccessPrvWA.getFormAndJS(ctx, returnLink) + NewCtgAccessPrvWA.getFormAndJS(ctx, returnLink)
                    + DeleteCtgAccessPrvWA.getFormAndJS(ctx, backLink));
            }
            out.println("</body></html>");
        }
        catch (Exception e)
        {
            // The closing tags are written again here because the exception may have been thrown
            // before the normal closing line ran.
            out.println(UtilBean.showError(ctx, e.getMessage()) + "</body></html>");
        }
        finally
        {
            // Runs whether the page succeeded or failed, but only once the session check has
            // passed.
            ctx.getDBContext().cleanUp();
            JspFactory.getDefaultFactory().releasePageContext(pageContext);
        }
    }
}
