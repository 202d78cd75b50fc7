/*
 * Renders a help page describing catalog rollback, as a servlet built on a JSP base class. Each
 * request gets a page context and writer, then fetches or creates a session-scoped context object
 * under a lock on the session. It applies any login parameters, and if the security context is
 * invalid it forwards to the login page. Otherwise it registers the page with the thread tracker,
 * times it, checks view access, writes the HTML, and in a finally block ends the timing and the
 * database work. If the GUI context then holds a forward URL, it builds that URL with its query
 * parameters and forwards there.
 */
package help.content;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.help.HelpTools;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class Rollback extends HttpJspBase {

    /**
     * Resource id for this page, used to look up its URL, page id, view permission and current
     * submenu, and compared against several special page ids in the access check below.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_ROLLBACK; 
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/content/Rollback.jsp#1 $";
    static final String cvsTagName = "$Name$";

    public Rollback() {
    }

    /**
     * Static, so it is shared by every instance; _jspService checks it twice, once outside and
     * once inside a lock, so _jspx_init runs once.
     */
    private static boolean _jspx_inited = false;

    /**
     * Init hook; it is empty, so the guarded call in _jspService has no effect beyond setting the
     * flag.
     */
    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        JspFactory factory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        // Tags pushed here would be released in the outer finally; this page pushes none, so the
        // release loop finds the stack empty.
        Stack _jspx_TagStack = new Stack();

        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                    _jspx_init();
                    _jspx_inited = true;
                    }
                }
            }
            factory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments are no error page, a required session, an 8192-char buffer and
            // autoflush; the buffer lets out.clear() discard output before a forward while nothing
            // has been flushed yet.
            pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            // A session was required when the page context was created, and the synchronized block
            // below locks on this object.
            session = pageContext.getSession();
            out = pageContext.getOut();


    out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Software\n--> \n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    // These three headers together stop browsers and proxies from serving a cached copy of the
    // page.
    response.setHeader("Pragma", "no-cache"); // must keep this to prevent brower from caching
        
        response.setHeader("Expires", "-1");
        
        response.setHeader("Cache-Control", "no-cache");   
    out.write("\n\n");
    out.write("\n\n");
    // Replaces the ISO-8859-1 content type set earlier with the charset held in
    // Const.CHARSET_VALUE.
    response.setContentType(new StringBuffer().append(
                        "text/html; charset=").append(
                        Const.CHARSET_VALUE).toString() );

    out.write("\n");
    AustinContext ctx = null;
    /* Get Context */
    synchronized (session)
    {
        // The session lock keeps two concurrent requests in one session from each creating and
        // storing its own context.
        ctx = (AustinContext) pageContext.getAttribute("ctx",
            PageContext.SESSION_SCOPE);
        if (ctx == null)
        {
            try
            {
                // The bean is loaded through this class's loader; any failure is rethrown and
                // reaches the outer Throwable handler, which passes it to handlePageException.
                ctx = (AustinContext)Beans.instantiate(
                    this.getClass().getClassLoader(),
                    "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc)
            {
                throw new InstantiationException(
                    exc.getMessage());
            }
            catch (Exception exc)
            {
                throw new ServletException(
                    " Cannot create bean of class " +
                    "common.context.AustinContext",
                    exc);
            }
            // Storing the context in session scope lets later requests in the same session reuse
            // it.
            pageContext.setAttribute("ctx", ctx,
                PageContext.SESSION_SCOPE);
        }
    }

    out.write("\n");
 FuzaoRequest myReq = new FuzaoRequest(request); 
    // A non-null trigo_login value makes the context initialise itself from the wrapped request
    // before the validity check below.
    String trigoLogin = 
        StringUtils.checkString(myReq.getParameter("trigo_login"), null);
    if (null != trigoLogin)
    {
        ctx.initializeContextFromRequest(myReq);

    }
    // Users with an invalid security context are sent to the login page, and no page content is
    // produced.
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {
        String cJspfw = null;
        // The current URI plus query string is kept only for the secure-invoker page or a login
        // request, e.g. /help/x.jsp?trigo_login=u; otherwise null is stored, which clears any
        // earlier forward URL.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
                null != trigoLogin)
        {
            cJspfw = new StringBuffer().append(
                ((HttpServletRequest)myReq).getRequestURI()).append(
                "?").append(
                ((HttpServletRequest)myReq).getQueryString()).toString();
        }
        ctx.getGUIContext().setJSPForwardURL(cJspfw);

        out.write("\n");
 
        // Buffered output must be discarded before forwarding, because a forward needs an
        // uncommitted response.
        out.clear();
        pageContext.forward(new StringBuffer().append(
            Tools.getURL(ctx,
                ResourceList.PAGE_OBJ_ENTER_LOGIN)).append(
            "").toString());

        // This return happens before the inner try, so the database and performance cleanup in its
        // finally does not run on this path; the outer finally still releases the page context.
        return;
    }

    try
    {
	String sMyName = ctx.getPageURL(subMenu);
        // Paired with FuzaoThread.unregisterThread in the finally block below, which runs whether
        // the body succeeds or throws.
        FuzaoThread.registerJSP(sMyName);

        // The timer is reset and begun with the label "Page::" plus the page URL; the finally
        // block ends it with the same label.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString() );

        // Access is denied when the page is neither the no-privilege nor the sign-out page, the
        // user lacks the "<pageId>__view" permission (e.g. page id HELP_X needs HELP_X__view), and
        // the page is not one of the three exempt pages; it is also denied when the page is
        // limited to isAustin users and the context is not one.
        if((((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
              (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) && 
              !(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString())) || 
               ((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) || 
                (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
                (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)) || 
                (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT))) ||
               (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()))
        {
          // indexOf returns 0 only for ids starting with HELP_, so a help page never marks the
          // context invalid even when the access check fails.
          if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
          {
            ctx.setValid(false);
          }
        }

        // Records this page as the current submenu in the GUI context.
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        ctx.getCompanyId();	


    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    // The embedded script accepts any keyword that is not null or empty, uppercases it, then
    // submits search_form.
    out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
          // The banner title comes from the localized message resource rather than fixed text.
          out.print( ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString() );
          out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
          // The search form posts to the help-search page URL resolved through HelpTools.
          out.print( HelpTools.getURL(ctx,ResourceList.HELP_SYSTEM_HELP_SEARCH) );
          out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
    // Static help text and screenshot for the rollback feature; nothing in it depends on the
    // request.
    out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Catalog Rollback</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nThe Catalog Rollback function allows a catalog to be reverted to an previous version. Catalog Rollback\nwithin Zentrix will perform the following functions in rolling your catalog back:\n<ul>\n  <li>Reverts back all item attributes and item category assignments.</li>\n  <li>WILL NOT revert to previous versions of the catalog specification or of the category tree(s) associated with the catalog.</li>\n</ul>\nAccording to the screen shot below, the user needs to only select the catalog and the version to rollback to.\nChoosing the version restores the catalog to that point in time.\n<br>\n<br>\nFor example:\n<ul>\n  <li>Choosing \"First Version\" will restore the catalog to an empty initial state.</li>\n  <li>Choosing \"Catalog upload to database from file\" will restore the catalog to the state immediately after an aggregation.</li>\n  <li>Choosing \"Manual changes on catalog on ...\" will restore the catalog to the state immediately after that time period.</li>\n</ul>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\t\t<img src='../images/content/rollback.gif' width=\"465\" height=\"199\">\t\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n\n            <p>&nbsp;</p>\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n");

    }
    catch (Throwable theEx)
    {
    // By default the error output is a script that sends the top window to the static error page.
    String errorString =
        new StringBuffer().append(
            "<script language=\"JavaScript\">\n").append(
            "top.document.location.href = \"").append(
            Tools.getURL(ctx,
                ResourceList.PAGE_OBJ_STATIC_ERROR)).append(
            "\"\n").append(
            "</script>\n").toString();
    try
    {
        // Only exceptions that are not AustinException are logged here.
        if (!(theEx instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", theEx);
        }

        // The stack trace replaces the redirect only when the exception_visible setting is exactly
        // "true" and ctx.isAustin(); a missing setting defaults to "" and keeps the redirect.
        if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
        {
            CharArrayWriter charWriter = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(charWriter);
            theEx.printStackTrace(pw);
            errorString = UtilBean.showError(ctx,
                charWriter.toString());
            pw.close();
        }
    }
    catch (Throwable theEx2)
    {
        // DO NOTHING
    }
    finally
    {
        // The finally block makes sure the redirect or the error detail is printed even if logging
        // or formatting fails.
        out.println(errorString);
    }

    }
    finally
    {
        try
        {
            // Cleanup runs before the timer ends; the performance log is then dumped inside its
            // own transaction and committed, and nothing should write page output after
            // useTransaction.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

            /* Note: do NOT do anything that writes stuff out after this next line */
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();

        }
        catch (Throwable theEx)
        {
            // On any failure the transaction is rolled back and logged, and the inner finally
            // still cleans up the database context.
            ctx.getDBContext().rollback();
            theEx.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", theEx);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }

        // Undoes FuzaoThread.registerJSP on every path that reached it, including errors caught
        // above.
        FuzaoThread.unregisterThread();
    }

    // A forward URL left in the GUI context after the body runs overrides the rendered page.
    if((null != ctx) &&
        (null != ctx.getGUIContext()) &&
        ctx.getGUIContext().isJSPForwardSet())
    {
        StringBuffer theforward = new StringBuffer("");
        HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
        if ((null != jspForwardParams) &&
            (jspForwardParams.size() > 0))
        {
            int iParams = 0;
            Set entrySet = jspForwardParams.entrySet();
            Iterator it = entrySet.iterator();
            while(it.hasNext())
            {
                Map.Entry theCurrentEntry = (Map.Entry)it.next();

                String theCurrentKey = (String)theCurrentEntry.getKey();
                String nextVal = (String)theCurrentEntry.getValue();

                // The first parameter is prefixed with "?" and each later one with "&", so {a=1,
                // b=2} becomes "?a=1&b=2"; HashMap iteration order decides the order, and values
                // are appended without URL encoding.
                if (iParams == 0)
                {
                    theforward.append(
                        new StringBuffer().append(
                            "?").append(
                            theCurrentKey).append(
                            "=").append(
                            nextVal).append(
                            "").toString());
                }
                else
                {
                    theforward.append(
                        new StringBuffer().append(
                            "&").append(
                            theCurrentKey).append(
                            "=").append(
                            nextVal).append(
                            "").toString());
                }
                iParams++;
            }
        }
        // The query text is encoded as UTF-8 and its bytes read back as ISO-8859-1, one char per
        // byte, so "é" (bytes C3 A9) becomes the two chars "Ã©".
        String cJspfw = new StringBuffer().append(
            ctx.getGUIContext().getJSPForwardURL()).append(
            new String(theforward.toString().getBytes("UTF-8"), "ISO8859-1")).toString();

        // Clearing the URL keeps the next request in this session from forwarding again.
        ctx.getGUIContext().setJSPForwardURL(null);
        
        // The help HTML already buffered is discarded so that only the forward target's output is
        // sent.
        out.clear();
        pageContext.forward(cJspfw);

        return;
    }

    out.write("\n");
    out.write("\n");
    out.write("\n");
        } catch (Throwable t) {
            // Anything uncaught in the body is cleared from the buffer and handed to the
            // container's page-exception handling.
            if (out != null && out.getBufferSize() != 0) out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {

            // Pushed tags, if any, are released and the page context is returned to the factory,
            // even after an exception.
            while(!_jspx_TagStack.empty())
                ((Tag)_jspx_TagStack.pop()).release();
            if (factory != null) factory.releasePageContext(pageContext);
        } // end try

    } // end _jspService


}
