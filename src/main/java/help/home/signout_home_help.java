/*
 * Serves the help page that explains how to sign out. It takes the session's AustinContext or
 * creates one, sends requests with an invalid security context to the login page, and runs access
 * checks that can mark the context invalid. It then writes the static help HTML. Finally blocks
 * end performance logging through the DB context and unregister the thread. A forward URL set on
 * the GUI context then wins over the trailing output, and any Throwable in the body becomes a
 * script that sends the browser to a static error page, or an error view with the stack trace when
 * configured.
 */
package help.home;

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

public class signout_home_help extends HttpJspBase {

/**
 * Page key passed to getPageURL, getPageId, getPageAustinOnlyFlag and setCurrentSubMenu, and
 * compared against the exempt page constants in the security test.
 */
static int subMenu = ResourceList.HELP_SYSTEM_SIGNOUT;
static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/home/signout_home_help.jsp#1 $";
static final String cvsTagName = "$Name$";

  /**
   * Guards the call to _jspx_init and is read both before and inside the synchronized block in
   * _jspService.
   */
  private static boolean _jspx_inited = false;

  /**
   * Has no body; _jspService calls it through the _jspx_inited guard.
   */
  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    JspFactory factory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    // Tags pushed here are released one by one in the outermost finally block.
    Stack _jspx_iter_stack = new Stack();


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
      // Opens a session-backed page context with an 8192-char buffer and autoflush; the later
      // out.clear() calls rely on output still sitting in this buffer.
      pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
 
  // override HTTP 1.1 no-cache header
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');



      Object ctx = null;
      boolean cleanContext = false;

      // Locking the session means two concurrent requests from one session see a single context:
      // the first creates and stores it, and the second finds it in session scope.
      synchronized(session) {
      ctx = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
          cleanContext = true;
        try {
          ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
            // Failures here reach the outer catch, which passes them to handlePageException.
            throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
         }
         pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

      out.write('\n');

AustinContext context = (AustinContext) ctx;
    FuzaoRequest fuzaoreq = new FuzaoRequest(request);
  // When the trigo_login check gives a non-null result, the context is reinitialized from the
  // request before its validity is tested.
  String trigoLoginPage = (StringUtils.checkString(fuzaoreq.getParameter("trigo_login"),null));
  // True only when this page's key equals PAGE_OBJ_SECURE_INVOKER; it decides, together with
  // trigoLoginPage, whether the login page should send the user back here.
  boolean isLeader = subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER;
  if(null != trigoLoginPage)
  {
    context.initializeContextFromRequest(fuzaoreq);
  }

    if(!((ISecurityAuthenticationHandler)context.getSecurityContext()).isValid())
    {

       // Stores this URL plus query string as the return target after login, or null when neither
       // condition holds.
       String forward = (isLeader || null != trigoLoginPage) ? ((HttpServletRequest)fuzaoreq).getRequestURI() + "?" + ((HttpServletRequest)fuzaoreq).getQueryString() : null;
       ((AustinContext)ctx).getGUIContext().setJSPForwardURL(forward);
       out.write("\n");
   
    // Discards buffered output so the forward can proceed. The return comes before the inner try,
    // so the performance-logging finally and thread unregistration below don't run on this path.
    out.clear();
    pageContext.forward(Tools.getURL(context,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
 
      return;
    }


boolean error = false;
try {
  // Paired with FuzaoThread.unregisterThread in the finally block further down.
  FuzaoThread.registerJSP(context.getPageURL(subMenu));
  // The timer started here is closed with the same "Page::" label in the finally block.
  context.getPerfLog().reset();
  context.getPerfLog().begin("Page::" + context.getPageURL(subMenu));

  // Security tests!
  if (
    (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
    && (!((ISecurityAccessHandler)context.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(context.getPageId(subMenu) + "__view"))
         && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                && subMenu != ResourceList.PAGE_OBJ_RENDERER
                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
       )
    {
  // Set when the page isn't the no-privilege or sign-out page, isn't one of the listed exempt
  // pages, and the user lacks "<pageId>__view"; for a page id P the action checked is "P__view".
  error = true;
    }
  // Pages flagged Austin-only are also an error when the context's isAustin() is false.
  if (
    (context.getPageAustinOnlyFlag(subMenu) && context.isAustin() == false))
    error = true;

        // indexOf(...) != 0 means the id doesn't start with "HELP_": "ADM_X" gives -1 and
        // invalidates the context, while "HELP_X" gives 0 and the page still renders.
        if (error && (context.getPageId(subMenu).indexOf("HELP_") != 0))
    {
      context.setValid(false);
    }
    context.getGUIContext().setCurrentSubMenu(subMenu);

// Get the company id
context.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The inline script uppercases the keyword before submitting; the search form it drives sits
      // inside an HTML comment in the markup below, so browsers don't show it.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
// The header title is the localized help intro message.
out.print(context.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO)
      .toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
// Action URL of the search form, built by HelpTools for the help search page.
out.print(HelpTools.getURL(context,ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // Fixed question-and-answer text of this help page.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How can I log out of Contoso?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\tAt the top of the screen, to the right of the main navigation tabs, a Sign Out link/button is provided, to exit the application\n    from any product page. For security reasons it is important to always use the Sign Out function to quit the application.\n      </p>\n    </td>\n  </tr>\n\n</table>\n\n");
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
catch (Throwable logthrowable)
{
  // The default error output is a script that sets top.document.location, so the whole window,
  // including any enclosing frames, moves to the static error page.
  String staticError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(context,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
  try {
    // AustinException instances aren't logged here; every other Throwable is logged under
    // "jsp.footer".
    if (!(logthrowable instanceof AustinException))
    {
        Logger.getLogger("jsp.footer").error("Not an AustinException", logthrowable);
    }
    // The stack trace replaces the redirect only when the "exception_visible" setting is exactly
    // "true" and the context is Austin; the "" default leaves it off when unset.
    if ("true".equals(Configuration.getValue("exception_visible", "")) && context.isAustin())
    {

  // Captures the stack trace as a string for UtilBean.showError; the 1000-char size is only the
  // initial capacity.
  CharArrayWriter ca = new CharArrayWriter(1000);
  PrintWriter pw = new PrintWriter(ca);
  logthrowable.printStackTrace(pw);
  staticError = UtilBean.showError(context, ca.toString());
  pw.close();
    }
  }
  catch (Throwable t)
  {
      // ignored: the error script is still written below
  }
  finally {
             // this causes the browser to redirect to the static error page
    out.println(staticError);
  }
}
finally {
  // Performance logging
  try
  {
    // Clears the DB context, closes the page timer, then writes the performance log inside its own
    // transaction and commits it.
    context.getDBContext().cleanUp();
    context.getPerfLog().end("Page::" + context.getPageURL(subMenu));
    context.getDBContext().useTransaction();
    context.getPerfLog().dump();
    context.getDBContext().commit();
  }
  catch (Throwable t) {
    // On any failure the log transaction is rolled back, and the finally still runs cleanUp so the
    // context is left cleared on both paths.
    context.getDBContext().rollback();
    t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
  }
  finally {
    context.getDBContext().cleanUp();
  }

  // Runs after every body outcome, including a caught Throwable, matching registerJSP above.
  FuzaoThread.unregisterThread();
}

  // A forward URL set on the GUI context during this request takes priority over the trailing
  // output.
  if(null != context && null != ((AustinContext)context).getGUIContext() && ((AustinContext)context).getGUIContext().isJSPForwardSet())
  {
    StringBuffer forwardParam = new StringBuffer("");
    HashMap params = ((AustinContext)context).getGUIContext().getJSPForwardParams();
    if(null != params && params.size() > 0)
    {
        // k counts entries so the first gets "?" and the rest "&"; {a=1, b=2} yields "?a=1&b=2",
        // in the HashMap's iteration order.
        int k = 0;
        Set keys = params.entrySet();
        for(java.util.Iterator it = keys.iterator(); it.hasNext(); k++)
        {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if(k == 0)
                forwardParam.append("?" + key + "=" + value + "");
            else
                forwardParam.append("&" + key + "=" + value + "");
        }
    }
    // The parameter string is encoded to UTF-8 bytes and read back as ISO-8859-1, one char per
    // byte, so "é" (two bytes) becomes two chars.
    String forwardUrl = ((AustinContext)context).getGUIContext().getJSPForwardURL() + ((new String(forwardParam.toString().getBytes("UTF-8"),"ISO8859-1")));
    ((AustinContext)context).getGUIContext().setJSPForwardURL(null);
    // Buffered page output is dropped because the forward target renders the response.
    out.clear();
    pageContext.forward(forwardUrl);
    
  }
  else{
      out.write("\n");
      out.write("\n");
      out.write("\n");
  }
    } catch (Throwable t) {
        // Restores the original writer, drops unflushed output, and passes the Throwable to the
        // container's page error handling.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on every exit, including the early return for invalid logins.
      while (!_jspx_iter_stack.empty()) {
        ((Tag)_jspx_iter_stack.pop()).release();
      }
      // Returns the page context to the factory; skipped if the factory was never obtained.
      if (factory != null) factory.releasePageContext(pageContext);
    }
  }}
