/*
 * Serves a help page that introduces the content management module, but only to a session whose
 * security context is valid. Each request fetches or creates a session-scoped AustinContext. If
 * the `trigo_login` parameter is present, the context is first initialised from the request. A
 * context that is not valid is forwarded to the login page. Otherwise the page is registered with
 * the thread and its timing is started, access flags are checked, and the HTML with a localized
 * title and fixed description is written. The database context and performance log are then closed
 * out in a finally block. Last, any forward URL left pending in the GUI context is followed, with
 * its parameters appended.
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

public class content_help extends HttpJspBase {

  /**
   * Resource id of this page; every lookup below (page URL, page id, the austin-only flag, the
   * view-access action) is keyed by it, and it is stored as the current submenu.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_CONTENT;

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/content/content_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Guard for the one-time call to `_jspx_init`, checked once outside and once inside the lock on
   * this servlet instance.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  /**
   * Renders the page or forwards elsewhere; every path ends in the outer finally, which returns
   * the page context to the factory, including the early returns after a forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Stack tagStack = new Stack();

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
      // Arguments mean no error page, a session is required, an 8192-character buffer, and
      // autoflush; the buffer is what lets the later `out.clear()` calls discard output before
      // forwarding, as long as nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      		"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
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

  // These three headers tell browsers and proxies not to cache the page, so each view reruns the
  // login and access checks.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires","-1");
  response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

  // Replaces the content type set earlier with the configured charset.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");
 AustinContext ctx;
 // the context bean lives in session scope and is created on first use
 synchronized(session) {
       // Locking on the session means two concurrent requests in one session cannot both find no
       // bean and create two contexts.
       ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
       if (null == ctx) {
         try {
           ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");

         }
         catch (ClassNotFoundException exc) {
           // A missing class becomes an InstantiationException; like the wrapped ServletException
           // below, it reaches the outer catch and goes to `handlePageException`.
           throw new InstantiationException(exc.getMessage());
         }
         catch (Exception exc) {
           throw new ServletException (" Cannot create bean of class " + "common.context.AustinContext" , exc);
         }
         pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
       }
 } // synchronized(session)

      out.write("\n");
 FuzaoRequest req = new FuzaoRequest(request); 
      String autoLogin = StringUtils.checkString(req.getParameter("trigo_login"), null);
     if (autoLogin != null) {
      ctx.initializeContextFromRequest(req);
     }
     if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
         String refURL = null;
         // The original URI plus query is remembered only for the secure-invoker page or an
         // auto-login request; otherwise null is stored, which clears any earlier forward target.
         if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (autoLogin != null)) {
           refURL = req.getRequestURI() + "?" + req.getQueryString();
         }
         ctx.getGUIContext().setJSPForwardURL(refURL);

      out.write("\n");
 // Clearing drops the newlines already buffered so the forward starts with an empty response; the
 // return skips rendering but still runs the outer finally.
 out.clear(); pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return; 
     } else { try {

        // Paired with `unregisterThread` in the finally block below, which runs even if rendering
        // throws.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
      // True only when the page is not one of the exempt pages listed and the access handler
      // denies the view action, whose id is built as the page id plus `__view`; for page id "X"
      // the action looked up is "X__view".
      boolean invalidAccess = 
      						(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
      						(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
           !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.
           getObjectActionId(ctx.getPageId(subMenu) + "__" + "view")) &&
          subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
          subMenu != ResourceList.PAGE_OBJ_RENDERER &&
          subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

      boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
       // `indexOf` equal to 0 means the id starts with `HELP_`, so help pages never invalidate the
       // context; an id such as "HELP_CONTENT" gives 0 and skips this branch.
       if ( ( invalidAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
         // access invalid
        ctx.setValid(false);
       } 
           ctx.getGUIContext().setCurrentSubMenu(subMenu);
      ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // `search_text` uppercases the keyword before submitting and shows an alert instead when the
      // field is empty or null.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n");
      out.write("      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // Title text comes from the locale message resources held by the context.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // Form action is resolved through the help URL lookup for the help search page.
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      // Fixed description of the three components of the module.
      out.write("\n\n\n<p>&nbsp;</p>\nThe Content Management module is where all the data (also known as content) stored in a catalog can be tailored to\nfit the needs of customers and marketplaces. Content Management is composed of the following 3 components:<br><br>\n<b>Â· console </b><br>\nThe Catalog Console is the initial component the user sees when entering Content Management.  The console displays a list of all of the catalogs stored within Prodexa. The Console acts as the center of operations within Content Management in Prodexa.  Not only does it list all catalogs stored within Prodexa, but it can also be used to view and modify all aspects of the catalogs design, content and structure.<br><br>\n<b>Â· content </b><br>\nContent provides the user with a list of tools to manage the data that is stored within catalogs in Prodexa.<br><br>\n<b>Â· specs and mappings </b><br>\nThis component provides the user with a series of consoles that allow them to view, add and/or modify specifications, data maps and category tree maps.\n\n<br><br>");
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
  } catch (Throwable pageExp) {
                // By default the error response is a script that sends the top-level window to the
                // static error page.
                String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +  Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)  + "\"\n" +
                                      "</script>\n";
                try {

                   // Only exceptions that are not AustinException are logged here.
                   if (!(pageExp instanceof AustinException)) {
                      Logger.getLogger("jsp.footer").error("Not an AustinException", pageExp);
                   }
                // With `exception_visible` set to "true" and a context that reports `isAustin`,
                // the redirect is replaced by the stack trace text shown through
                // `UtilBean.showError`.
                String exceptionVisible = Configuration.getValue("exception_visible", "");
                   if ("true".equals(exceptionVisible)) {
                     if(ctx.isAustin()) {
                         CharArrayWriter cw = new CharArrayWriter(1000);
                         PrintWriter pw = new PrintWriter(cw);
                         ((Throwable)pageExp).printStackTrace(pw);
                         errorScript = UtilBean.showError(ctx, cw.toString());
                         pw.close();
                      }
                   }
                } catch (Throwable eee) {
                } finally {
                   // Printed whether or not building the detailed error failed, since failures in
                   // that block are swallowed.
                   out.println(errorScript);
                }
              } finally {
              try {
          // Cleans up, stops the timer, then opens a transaction so whatever `dump` writes through
          // the DB context is committed or rolled back together; cleanUp runs again in the inner
          // finally.
          ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
            } catch (Throwable ee) {
          ctx.getDBContext().rollback();
        ee.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ee);
              } finally {
          ctx.getDBContext().cleanUp();
          }
        // Unregisters even when the database steps above failed.
        FuzaoThread.unregisterThread();
      }

 // Runs after rendering when some code has set a forward in the GUI context, including the case
 // where the login redirect path did not return.
 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) { 
      StringBuffer forwardParams = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      if ((null != params) && (params.size() > 0) ) { 
        // The first parameter gets "?" and the rest get "&", so {a=1, b=2} gives "?a=1&b=2" in
        // whatever order the HashMap iterates.
        int pidx = 0;
        for (Map.Entry entry : (Set<Map.Entry>)params.entrySet()) {
          String name = (String)entry.getKey();
          String value = (String)entry.getValue();
          if (0 == pidx) { 
              forwardParams.append("?" + name + "=" + value + "");
          } else { 
              forwardParams.append("&" + name + "=" + value + "");
          } 
          pidx++;
        }
      } 
      String forwardURL = ctx.getGUIContext().getJSPForwardURL();
      // Re-reads the UTF-8 bytes as ISO-8859-1, one character per byte, so "é" (bytes C3 A9)
      // becomes the two characters "Ã©".
      String fullForwardURL = forwardURL + (new String(forwardParams.toString().getBytes("UTF-8"),"ISO8859-1"));
 // Cleared before forwarding so the same forward is not repeated on the next request in this
 // session.
 ctx.getGUIContext().setJSPForwardURL(null); 
 out.clear(); pageContext.forward(fullForwardURL); return; 
 } 
      out.write("\n");
      out.write("\n");
      out.write("\n");

 } // auth check

  } catch (Throwable t) {
    // Buffered output is discarded before the page context handles the exception, so partial HTML
    // does not precede the error output.
    if (out != null && out.getBufferSize() != 0) {
      out.clearBuffer();
    }
    if (pageContext != null) {
      pageContext.handlePageException(t);
    }
  } finally {
    while (!tagStack.empty()) {
      Tag tag = (Tag)tagStack.pop();
      tag.release();
    }
    if (_jspxFactory != null) {
        // Returns the page context to the factory on every path, including after a forward.
        _jspxFactory.releasePageContext(pageContext);
    }
  }
  }
}
