/*
 * Serves the alerts help page as HTML. It finds or creates the session's AustinContext and sends
 * users without a valid security context to the login page. Otherwise it checks page access,
 * writes the help banner and body text, and then closes the performance log and database work. All
 * request state is shared through the session-scoped "ctx" bean, and the static subMenu id selects
 * the page URL, id and access flags. The order matters: the context must exist before the login
 * check, the performance log begins before any content and ends in cleanup, and a pending forward
 * stored on the GUI context is followed only after that cleanup.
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

public class alerts_admin_help extends HttpJspBase
    {

  /**
   * Starts false and is set once, after _jspx_init has run, by the double-checked block at the
   * start of each request.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init()
    throws JspException
    {
  }

  /**
   * Page key passed to getPageURL, getPageId, getPageAustinOnlyFlag and setCurrentSubMenu. It is
   * not PAGE_OBJ_SECURE_INVOKER, so the return URL for login is kept only when a trigo_login
   * parameter is present.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_ALERTS;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/admin/alerts_admin_help.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {


    JspFactory _jspxFactory = null;  
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    Stack _jspx_bodyContents = new Stack();

    try {
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are an empty error page URL, a session, an 8192-character buffer and autoflush.
      // The buffer lets out.clear() drop the text already written before a forward, as long as
      // nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			  "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

 
out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
out.write("\n");
response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
// Sets the content type again, now with the charset from Const.CHARSET_VALUE.
response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
out.write("\n");
 
  AustinContext ctx = null;
  // one AustinContext per session, created on first use
  synchronized (session) {
    // Locking on the session stops two concurrent requests of one session from each creating and
    // storing a separate context.
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
      try {
        ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch (ClassNotFoundException exc) {
        // Neither this nor the ServletException below is handled here; the outer catch hands it to
        // handlePageException.
        throw new InstantiationException(exc.getMessage());
      }
      catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }

      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);

    }
  }
out.write("\n");
 
  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

  String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
  // A request carrying trigo_login reloads the context from the request before validity is
  // checked, so a login posted to this page can make the context valid.
  if(null != trigo_login)
    ctx.initializeContextFromRequest(fuzaoRequest);

  if (!ctx.getSecurityContext().isValid()) {

    String strJSPFWURL = null;
    // The saved URL is the request URI, "?" and the query string, so the login page can come back
    // here; otherwise null is stored, which clears any earlier return URL.
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)  {
      strJSPFWURL = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
    }
    ctx.getGUIContext().setJSPForwardURL(strJSPFWURL);

out.write("\n");


      // Discards the buffered header text so the forward can proceed. The return then skips all
      // later work, including the cleanup, because the guarded try has not started yet.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    
return;
  }
  try {
  // Paired with unregisterThread in the finally block, which runs however the page ends.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  // set user's current page
  // check if user has access to the page
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

  // True only when this page is not one of the exempt ids and the user lacks the "<pageId>__view"
  // action; for example, a page id of X needs action "X__view".
  boolean accessDenied =
      ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
       && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
       &&(!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
       && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
       && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
       && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
			 && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))
      ? true : false;

  boolean austinOnly =
      (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
      ? true : false;

  // indexOf("HELP_") != 0 means the page id does not start with HELP_, so help pages never
  // invalidate the context even when access is denied or the page is restricted to Austin users.
  if ((accessDenied || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
    ctx.setValid(false);

  ctx.getGUIContext().setCurrentSubMenu(subMenu);

  ctx.getCompanyId();

  

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // Banner title, taken as a localized message from the context.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>What are alerts?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nAlerts are in essence Trigo's messaging system.\n<br>\n<br>\nAlerts can be tied to any type of event in Trigo and can be used to notify specific users or\ngroups of users that a specific event has occurred. Events can range from a\nsuccessful syndication to a problem during aggregation or a new order that\nsurpasses a predetermined dollar amount. Trigo supports a number of different\nalerts that accommodate a wide variety of events.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
out.write("\n\n");
out.write("\n");

  } catch (Throwable th) {
    // Default output on failure is a script that moves the top window to the static error page.
    String errorForward = "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
    try {
      if (!(th instanceof AustinException))
        Logger.getLogger("jsp.footer").error("Not an AustinException", th);

      // Only when configuration value exception_visible is "true" and the user is an Austin user
      // is the stack trace rendered through UtilBean.showError instead.
      if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {      
        CharArrayWriter tempDump = new CharArrayWriter(1000);
        PrintWriter printWriter = new PrintWriter(tempDump);
        th.printStackTrace(printWriter);
      	
        errorForward = UtilBean.showError(ctx, tempDump.toString());     	
        printWriter.close();     	
      }
    }
    catch (Throwable thPrint) {
    }
    finally {
      // Printed in finally, so one of the two error outputs is always written even if logging or
      // formatting failed.
      out.println(errorForward);
    }

  } finally {
    try {
    // Database resources are released first. The performance end and dump are then written inside
    // their own transaction and committed; any failure rolls back, and cleanUp runs again either
    // way.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable th) {
      ctx.getDBContext().rollback();
      th.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", th);
    } finally {
      ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterThread();
  }

  // A forward can be requested through the GUI context while the page runs, and it is followed
  // only after the cleanup above.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    StringBuffer forwardParams = new StringBuffer("");
    HashMap jspFWParams = ctx.getGUIContext().getJSPForwardParams();
    if (null != jspFWParams && jspFWParams.size() > 0) {
      int i = 0;
      Iterator iter = jspFWParams.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry mEntry = (Map.Entry) iter.next();
        String key = (String)mEntry.getKey();
        String value = (String)mEntry.getValue();
        // The first entry gets "?" and the rest "&"; for example, entries a=1 and b=2 give
        // "?a=1&b=2" in HashMap iteration order.
        if (i == 0)
          forwardParams.append("?" + key + "=" + value + "");
        else
          forwardParams.append("&" + key + "=" + value + "");
        ++i;
      }
    }
    // The UTF-8 bytes of the parameters are read back as ISO-8859-1, one character per byte, so
    // "é" becomes two characters.
    String url = ctx.getGUIContext().getJSPForwardURL() +
         new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
    // Cleared before forwarding so later requests in the same session do not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(url);
    return;
  }

out.write("\n");
out.write("\n");
out.write("\n");
 
      } catch (Throwable t) {
          // Restores the page's own writer. Its buffer is then cleared when one is in use, so
          // partial output is not mixed with the error handling.
          out = _jspx_out;
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        while (!_jspx_bodyContents.empty()) 
          ( (Tag) _jspx_bodyContents.pop())
            .release();
        // Runs on every path, so the page context obtained above is always returned to the
        // factory.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      } 
    }
  }
