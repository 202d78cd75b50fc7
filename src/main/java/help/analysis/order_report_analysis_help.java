/*
 * Serves the order-report help page. It first finds or creates the session's AustinContext,
 * applies login parameters, and forwards unauthenticated users to the login page. Otherwise it
 * registers the thread and starts a performance timer, checks page access, and writes a fixed HTML
 * help body. Errors inside the body become an error-page script. A finally block always closes the
 * timer, commits or rolls back the database context and unregisters the thread, and only then
 * takes any pending forward URL. Page-context and tag release happen in the outermost finally on
 * every path.
 */
package help.analysis;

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
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class order_report_analysis_help extends HttpJspBase {
  /**
   * Page identifier for every context lookup below: page URL, page id, the access checks and the
   * current submenu.
   */
  static int subMenu = (ResourceList.HELP_SYSTEM_ORDER_REPORT);
  
  // ------------ cvs revision information ------------------
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/analysis/order_report_analysis_help.jsp#1 $";
  static final String cvsTagName = "$Name$";
  
  public order_report_analysis_help( ) {
  }
  /**
   * Guards the one-time _jspx_init call below, which is empty. The flag is static, so it is shared
   * by all instances of the class.
   */
  private static boolean _jspx_inited = false;
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    Object exception = null;
            Stack includeStack = new Stack();

    
  try {
    // Double-checked so that concurrent first requests call _jspx_init at most once for this
    // instance, without locking on every later request.
    if (_jspx_inited == false) {
      synchronized (this) {
        if (_jspx_inited == false) {
            _jspx_init();
            _jspx_inited = true;
        }
      }
    }
    _jspxFactory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");
    // Joins the session (true), uses an 8192-character output buffer and autoflushes. The buffer
    // is what lets out.clear() discard written text before a forward.
    pageContext = _jspxFactory.getPageContext(this, request, response,
    			"", true, 8192, true);
    application = pageContext.getServletContext();
    config = pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();
                                  out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the charset from the shared
      // constant. This happens before any page text is flushed.
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");

      AustinContext ctx = null;

          // Locking the session means two concurrent requests from one user cannot both see a null
          // context and store two different ones.
          synchronized (session) {
          ctx = (AustinContext)pageContext.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
          if (ctx == null){   
            // No context in the session yet, so create one and store it there.
            try {
              ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } 
            catch (ClassNotFoundException exc) {
              // Nothing inside the outer try catches this exception, so it reaches the outer catch
              // and goes to handlePageException.
              throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

                            out.write("\n");

      FuzaoRequest fRequest = new FuzaoRequest(request);
      
      // Login parameters passed with the request re-initialise the context.
      String tripgoLogin = StringUtils.checkString(fRequest.getParameter("trigo_login"),null);
      
      // Only a non-null trigo_login value re-initialises the session context. Later requests
      // without it reuse the stored state.
      if(null != tripgoLogin){
          ctx.initializeContextFromRequest(fRequest);          
      }

      // An invalid security context sends the user to the login page before any help content or
      // database work starts.
      if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
        String url = null;

        // keep the requested URL only for the secure invoker page or a trigo login
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || tripgoLogin != null) {
          // 89 is only the initial capacity. The buffer grows as needed.
          StringBuffer sb = new StringBuffer(89);
          sb.append(fRequest.getRequestURI());
          sb.append("?");
          sb.append(fRequest.getQueryString());
          url = sb.toString();
        }
        // For this page the URL may be null, which clears any forward URL left in the GUI context.
        ctx.getGUIContext().setJSPForwardURL(url);

                      out.write("\n");
                      // Clearing the buffered output first lets the forward succeed, because
                      // nothing has been committed to the response yet.
                      out.clear();
                      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
                                // Returning here skips the inner try, so no thread registration or
                                // database cleanup is needed. The outer finally still releases the
                                // page context.
                                return;
      }

                              try {
        // Paired with FuzaoThread.unregisterThread in the finally block, which runs even when the
        // body throws.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        ctx.getPerfLog().reset();
        // Opens the timing entry that the finally block closes with end() under the same "Page::"
        // key.
        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

        // check if the user has access to the current page
        //
        // Viewing a page requires the {pageid}__view privilege, except for
        // the No Privilege, SignOut, Effective Company, Renderer and
        // Item Workflow Step pages.

        boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                           subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                           !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
                           subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                           subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                           subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                           subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
 
        // True only when the page is flagged as restricted and the current user is not one for
        // whom ctx.isAustin() holds.
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // indexOf returns 0 only when the page id starts with "HELP_". For example, an id of
        // "HELP_X" gives 0, so help pages never mark the context invalid, even when noAccess or
        // austinOnly is true.
        if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
           ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // The return value is not used. Only the call itself happens here.
        ctx.getCompanyId();

                                        out.write("\n\n");
                                        out.write("\n");
                                        out.write("\n");
                                        // search_text upper-cases the keyword and submits
                                        // search_form, or alerts when the text is null or empty.
                                        // That form sits inside an HTML comment in the markup
                                        // below.
                                        out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The localized help introduction becomes the bold title of the grey header bar.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // Fills the action of the commented-out search form, so the URL is in the page source but
      // not in the rendered controls.
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      // Fixed question title and body text for this topic. No request data is written into it.
      out.write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I create a report on purchase orders?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nHelp on this topic is in construction.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
        catch (Throwable pe) {
          // Redirect to the error page, or show the stack trace if exceptions are visible.
          String script = "<script language=\"JavaScript\">\n"+"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"+"</script>\n";
          try {
            // AustinException instances are not logged here. Every other throwable is logged to
            // the "jsp.footer" logger with its stack trace.
            if (!(pe instanceof AustinException)) {
              Logger l = Logger.getLogger("jsp.footer");
              l.error("Not an AustinException", pe);
            }
            
            // A stack trace replaces the redirect only when the "exception_visible" setting is
            // exactly "true" and ctx.isAustin() holds. Otherwise the user is redirected.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
              CharArrayWriter caw = new CharArrayWriter(1000);
              PrintWriter wtr = new PrintWriter(caw);
              pe.printStackTrace(wtr);
              script = UtilBean.showError(ctx, caw.toString());
              wtr.close();
            }
          }
          catch (Throwable e) {
          }
          finally {
            // Placed in finally so some script is written even if logging or building the trace
            // fails. That failure is swallowed by the empty catch above.
            out.println(script);
          }
        }
        finally {
          // Runs after both success and error. It releases connections, closes the timer, writes
          // the performance log inside a transaction and commits.
          try {
            // clean up used connections
            ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          }
          catch (Throwable pe) {
            // Any failure in the steps above rolls back and is logged. It does not reach the user.
            ctx.getDBContext().rollback();
            pe.printStackTrace();
            Logger l = Logger.getLogger("jsp.footer");
            l.error("Performance: rollback", pe);
          }
          finally {
            // A second cleanUp, so connections opened by useTransaction or dump are released even
            // after a rollback.
            ctx.getDBContext().cleanUp();
          }
          
          // clean up the thread-local storage of this thread
          FuzaoThread.unregisterThread();
        }

        // if we're doing a forward, take it. This has to be done after we cleanup!
        if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
          // Builds the query string from the forward parameters. For example, {a=1, b=2} gives
          // "?a=1&b=2", with the order following the HashMap iteration. An empty or null map gives
          // "".
          StringBuffer params = new StringBuffer("");
          HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
          if (null != forwardParams && forwardParams.size() > 0) {
            int z = 0;
            Set s = forwardParams.entrySet();
            Iterator i = s.iterator();
            while (i.hasNext()) {
              Map.Entry me = (Map.Entry) i.next();
              String paramName = (String) me.getKey();
              String paramValue = (String) me.getValue();
              // z counts the parameters appended so far. Only the first gets "?" and each later
              // one gets "&".
              if (z == 0) {
                params.append("?"+paramName+"="+paramValue+"");
              }
              else {
                params.append("&"+paramName+"="+paramValue+"");
              }
              z++;
            }
          }
          // Re-reads the UTF-8 bytes as ISO8859-1, so each non-ASCII character becomes one
          // character per UTF-8 byte. For example, "é" becomes two characters.
          String redirectURL = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
          // Cleared so that the next request on this session does not take the same forward again.
          ctx.getGUIContext().setJSPForwardURL(null);
          
          out.clear();
          pageContext.forward(redirectURL);
          return;
        }
              out.write("\n");
              out.write("\n");
              out.write("\n");
  } catch (Throwable t) {
    // Drops partial page output before handlePageException renders the error. A zero-size buffer
    // has nothing to clear.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } finally {
      // Releases any tags pushed during the request. Nothing in this page pushes one, so the stack
      // stays empty.
      while (!includeStack.empty()) {
        ((javax.servlet.jsp.tagext.Tag)includeStack.pop()).release();
      }
    // Returns the page context to the factory on every path, including the early login forward and
    // the pending-forward return.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
