/*
 * Serves a static help page about distribution lists, but only after the session context and login
 * have been checked. The session's AustinContext is created on first use, and an invalid login
 * sends the request to the login page. Otherwise the page records itself with FuzaoThread, starts
 * a perf-log entry and checks view access (help pages stay valid even without it). It then writes
 * the header and the help text. A finally block writes the perf log in a transaction and
 * unregisters the thread, and any forward URL queued on the GUI context is followed last.
 */
package help.admin;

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

/**
 * Page servlet whose static subMenu id selects the page id, URL, access object and perf-log label
 * used throughout _jspService.
 */
public class distributions_admin_help extends HttpJspBase {
  static int subMenu = ResourceList.HELP_SYSTEM_DISTRIBUTIONS;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/admin/distributions_admin_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Static, so _jspx_init runs once per loaded class rather than once per instance.
   */
  private static boolean jspInited = false;
  public final void _jspx_init() throws JspException {
  }

  /**
   * Every Throwable raised in the body, including those thrown while creating the context bean,
   * ends in the outer catch, which hands it to handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session     = null;
    Object page         = this;
    JspWriter _jspx_out     = null;
    Stack _jspx_iState = new Stack();
    try {
    // The second check inside the lock stops a thread that waited on the monitor from running
    // _jspx_init again after another thread finished it.
    if (!jspInited) { synchronized(this) { if (!jspInited) { _jspx_init(); jspInited = true;
}}}
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates the page context with a session, an 8192-character buffer and autoflush, so early
      // output stays in the buffer and can still be cleared before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      _jspx_out = pageContext.getOut();
      _jspx_out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");

      // The three headers keep browsers and proxies from caching the page, whose content depends
      // on the session's login state.
      response.setHeader("Pragma","no-cache"); //HTTP 1.0
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");  //HTTP 1.1

      _jspx_out.write("\n\n");
      _jspx_out.write("\n\n");
      // Resets the content type so the charset comes from Const.CHARSET_VALUE instead of the
      // ISO-8859-1 set above.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      _jspx_out.write("\n");

  AustinContext ctx = null;;
    ctx = null;
// Locking the session stops two concurrent requests in one session from each creating a context
// and storing different ones.
synchronized (session) {
  ctx= (AustinContext) pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE );
 if (ctx == null) {
try {
// Uses this page's class loader so the bean class resolves the same way the page's own classes do.
ctx= (AustinContext) Beans.instantiate( this.getClass().getClassLoader()  , "common.context.AustinContext");
} catch( ClassNotFoundException exc ) {
// A missing class is rethrown as InstantiationException, while any other failure is wrapped in a
// ServletException naming the class.
throw new InstantiationException( exc.getMessage());
} catch( Exception exc ) {
throw new ServletException( " Cannot create bean of class " + "common.context.AustinContext"  , exc );
}
// Storing the new bean in session scope lets later pages in the same session find it under "ctx".
pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE );
}
}

      _jspx_out.write("\n");

  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

  // A non-null trigo_login value means the request carries login data, so the context is rebuilt
  // from it before validity is checked.
  String trigologinid = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
  if(null != trigologinid){
      ctx.initializeContextFromRequest(fuzaoRequest);
  }

  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

      // Only for the secure-invoker page or a trigo_login request is the current URI and query
      // kept for return after login. Otherwise null is stored, so no stale return URL is left on
      // the GUI context.
      String ssOutboundURL = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigologinid) ? new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString()).toString() : null;
      
      ctx.getGUIContext().setJSPForwardURL(ssOutboundURL);
      _jspx_out.write("\n");
      // Output already buffered must be discarded, because forward needs an uncommitted response.
      _jspx_out.clear();
      pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
      // Returning here skips the perf-log and database finally block below; the outer finally
      // still releases the page context.
      return;
  }

    // Everything from here to the end of the page body is covered by the error handler that
    // redirects to the static error page.
    try {
      // track what page we're on in case there is an error.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

      // reset the performance log for the current page
      ctx.getPerfLog().reset();
      // The label "Page::" plus the page URL must match the one passed to end() in the finally
      // block so the timing pairs up.
      ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

      // no_access is true only when the page is not one of the listed exempt pages and hasAccess
      // denies the object action built from the page id plus "__view". For page id "X" the action
      // looks up "X__view". Short-circuiting skips the hasAccess call for the no-privilege and
      // sign-out pages.
      boolean	no_access;
      boolean austinOnly;

      // Check access of object
      no_access = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
          ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString())) != true &&
          subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
          subMenu != ResourceList.PAGE_OBJ_RENDERER &&
          subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ;
      // Set when the page is flagged as Austin-only and the user's context reports isAustin()
      // false.
      if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
          austinOnly = true;
      else
          austinOnly = false;

      // if no access or if it's an austin only page and you're not part of austin they don't have access.
      if(no_access || austinOnly) {
          // help pages stay accessible
            if (!(ctx.getPageId(subMenu).indexOf("HELP_") == 0)) {
              // indexOf("HELP_") == 0 tests for a prefix, so only pages whose id starts with HELP_
              // escape being marked invalid.
              ctx.setValid(false);
            }
      }


      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      int companyId = ctx.getCompanyId();

      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      // Writes the client-side search helper script and opens the header table; the header title
      // is inserted next.
      _jspx_out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The header title text comes from the locale resources through the context, not from the
      // markup.
      _jspx_out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      _jspx_out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The help-search form action is built by HelpTools from the search page id.
      _jspx_out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      _jspx_out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // Fixed help content for this page, written unchanged on every request that passes the
      // checks.
      _jspx_out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I create distribution lists?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Distributions</b>.\n<br>\n<br>\nDistributions are designed to permit the notification of individuals inside and\noutside of the application itself. A distribution is similar to an email alias.\nBuilding these sorts of distributions lists within Trigo makes it possible to\nreach people outside of Trigo.\n<br>\n<br>\n<b>Distribution Console</b><br>\nThe Distribution Console displays all of the previously created distributions\nstored within Trigo. From here, a user can modify or delete any current\ndistributions and create new distributions or distribution group. A distribution\ngroup is simply a named group of previously built distributions.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n\n\n            <p>&nbsp;</p>\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");


    } catch (Throwable e) {
      // If we have an error on a page, then we boot the user back to the
      // static error page.

      String errHtml = new StringBuffer().append("<script language=\"JavaScript\">\n")
        .append("top.document.location.href = \"")
        .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
        .append("\"\n").append("</script>\n").toString();

      // Errors raised while logging or formatting are swallowed, so the finally below always
      // prints whichever errHtml was built.
      try{
        // log the exception to the appsvr.
        if (!(e instanceof AustinException))
          Logger.getLogger("jsp.footer").error("Not an AustinException", e);

        // If the custom flag is set to TRUE, output the stack trace to the browser.
        if ("true".equals(Configuration.getValue("exception_visible", "")))
        {
          // only let austin staff see nice stack traces in the browser.
          if(ctx.isAustin())
          {
              // The trace is captured into a 1000-character in-memory buffer that grows as needed,
              // and UtilBean.showError wraps it in HTML that replaces the redirect script.
              CharArrayWriter caw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(caw);
              e.printStackTrace(pw);
              errHtml = UtilBean.showError(ctx, caw.toString());
              pw.close();
          }
        }
      } catch (Throwable ex2) {
      }
      finally {
        _jspx_out.println(errHtml);
      }
    } finally {
      try {
        // The page's database work is cleaned up first, so the perf dump runs in its own
        // transaction opened by useTransaction and committed at the end.
        ctx.getDBContext().cleanUp();

        // report performance data
        ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch(Throwable e) {

        // roll back any transaction that may need it
        ctx.getDBContext().rollback();
        // After rollback the error is both printed and logged; the nested finally runs cleanUp
        // again whether or not the commit succeeded.
        e.printStackTrace();

        // log this error
        Logger.getLogger("jsp.footer").error("Performance: rollback", e);
      } finally {
        ctx.getDBContext().cleanUp();
      }

      // remove the tracking of what page we're on
      FuzaoThread.unregisterThread();
    }

      // A forward URL queued on the GUI context during the page is followed here, after the page's
      // output and cleanup are done.
      if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {

          StringBuffer sb = new StringBuffer("");
          int i = 0;
          String riPageName = null;

          // Each parameter is added without URL encoding, "?" before the first and "&" before the
          // rest. For {a=1, b=2} the result is "?a=1&b=2", but HashMap gives no fixed order.
          HashMap map = ctx.getGUIContext().getJSPForwardParams();
          Iterator j = null;

          if( null != map && map.size() > 0) {
              j = map.entrySet().iterator();

              Map.Entry entry = null;
              String key, value = null;
              while(j.hasNext()){
                  entry = (Map.Entry)j.next();
                  key = (String)entry.getKey();
                  value = (String)entry.getValue();

                  if(i == 0){
                      sb.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
                  } else {
                      sb.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
                  }
                  i++;
              }
          }

          // The query text is turned into UTF-8 bytes and read back as ISO-8859-1, so each encoded
          // byte becomes one character in the forward path.
          riPageName = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(sb.toString().getBytes("UTF-8"),"ISO8859-1")).toString();
          // Clearing the stored URL keeps the next request in this session from forwarding again.
          ctx.getGUIContext().setJSPForwardURL(null);

          _jspx_out.clear();

          pageContext.forward(riPageName);
          return;

      }

      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
    } catch( Throwable t ) {
      // Buffered output is dropped unless the writer is unbuffered, so the error page does not
      // start with partial content.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
          _jspx_out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // Releases any tag handlers left on the stack, then returns the page context to the
        // factory whether or not the page failed.
        while ( _jspx_iState.size() > 0 )
       ((Tag) _jspx_iState.pop()).release();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    return;
  }

}
