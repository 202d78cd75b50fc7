/*
 * Serves a help page that explains the kinds of catalog data feeds, as an HttpJspBase servlet.
 * Each request gets or creates a session-scoped AustinContext, sends users without a valid
 * security context to the login page, and checks whether they may view the page before writing the
 * fixed help HTML. Any error in the body is turned into a script that redirects to the static
 * error page. Every request that gets past the login check then closes its database context,
 * commits the performance log and releases the thread registration. Last, it follows any forward
 * URL left in the GUI context.
 */
package help.aggregation;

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

/**
 *   Help screen to explain the basic types of feeds
 */
public class feed_type_aggregation_help extends HttpJspBase {
  /**
   * Page identifier passed to the context to get the page URL, page id, permission flags and
   * performance-log label, and set as the current sub-menu.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_FEED_TYPE;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/feed_type_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  public feed_type_aggregation_help( ) {
  }

  /**
   * Static, so it is shared by all instances; it makes sure _jspx_init runs once, before the first
   * request is served.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init()
    throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {


    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    Stack _jspx_iaStack = new Stack();
    try {
      // Double-checked test: the unsynchronized read skips the lock once init is done, and the
      // second read inside the lock stops two threads that both saw false from each running init.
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
      // The arguments ask for a session, an 8192-character output buffer and autoflush; the error
      // path later clears this buffer, which only removes what has not yet been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n--> \n\n");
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

  // No caching.
  response.setHeader("Pragma", "no-cache");
  // These three headers ask browsers and proxies not to cache the page, so each view runs the
  // security checks again.
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control","no-cache");


      out.write("\n\n");
      out.write("\n\n");
      // Content type is set again, this time with the charset from Const.CHARSET_VALUE in place of
      // the fixed ISO-8859-1.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
 AustinContext ctx = null;
      // Locking on the session means two requests in the same session cannot both see no "ctx" and
      // each create and store their own context.
      synchronized (session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx"
, PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
// A login parameter that is missing or fails StringUtils.checkString becomes null, so the context
// is only re-initialized from the request when a login token is actually sent.
FuzaoRequest tRequest = new FuzaoRequest( request );
      // initialize the context when a login token is present
      String ltkn = StringUtils.checkString(tRequest.getParameter("trigo_login"), null);
      if (null != ltkn) {
        ctx.initializeContextFromRequest(tRequest);
      }
      // check if valid
      // -----------------------
      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        String arl = null;
        // The return URL is kept only for the secure-invoker page or when a login token came in;
        // otherwise a null forward URL is stored and the login page gets no place to come back to.
        if (ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu || null != ltkn) {
          arl =  tRequest.getRequestURI() + "?" + tRequest.getQueryString();
        }
        // Direct this thread to forward to the login page.
        ctx.getGUIContext().setJSPForwardURL(arl);
        out.write('\n');
        // The buffer is cleared before forwarding so none of the text already written goes out
        // with the login page; the return that follows skips the inner try, so its cleanup and
        // thread unregistration do not run for this path.
        out.clear();
pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
        return;
      }
      try {
        // register the jsp with the current thread
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // start performance log for this page
        ctx.getPerfLog().reset();
        // The performance log is reset first so timings from an earlier request in the same
        // session are not mixed in; end is called with the same label in the finally block.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // check whether the user lacks permission to view this page or the
        // page is restricted to Austin users.
        boolean noPermToViewPage =
		     (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && 
		     (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
		     !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
		      		&& (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
		      		&& (subMenu != ResourceList.PAGE_OBJ_RENDERER)
          && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
          && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        // The page is denied when it is marked for Austin users only and the current user is not
        // one.
        boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        // indexOf returning 0 means the page id begins with "HELP_": an id like "HELP_X" keeps the
        // context valid even when permission is missing, while "ADMIN_X" with no view access calls
        // setValid(false).
        if (
	  (noPermToViewPage || austinOnlyDenied) 
		&&
	  !(0 == ctx.getPageId(subMenu).indexOf("HELP_"))
	) 
        {
          ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();
      
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      ");
      out.write("<table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The title text comes from the locale's message for GENERAL_INFO_HELP_INTRO rather than
      // fixed HTML.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO ).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is a data feed type?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nFeeds can be of the following types:\n<ul>\n  <li>Item feed\n  <li>Item to category map feed\n  <li>Category tree feed\n  <li>Image\n</ul>\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Item feed</b><br>\nContains the essential descriptive information that describes each catalog item to be found within the product catalog.\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Item to category map feed</b><br>\nMaps items that already exist in a catalog to a category tree that will be uploaded as part of the incoming data.\nCan also be used to upload a file that contains new items and the appropriate categorization information directly\ninto a new catalog. Any new category will be added \"on-the-fly\" and the category tree will be updated.\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Category tree feed</b><br>\nIncludes a category hierarchy that is designed to organize all of the items within the catalog for easy browsing.\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Binary Feed</b><br>\nFeed of binary files for each item in a catalog.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n            <p>&nbsp;</p>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');

      /*
        perform end (post) processing
        -----------------------------
	    */
	    }
      catch (Throwable t) {
        // redirect the browser to the static error page
        String loc = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        try {
          if (!(t instanceof AustinException)) {
            // AustinException is excluded from this log entry; every other throwable is logged
            // here with its stack trace.
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
          }
          String showErrors = Configuration.getValue("exception_visible", "");
          // The stack trace is shown in place of the redirect only when the "exception_visible"
          // setting is exactly "true" and the user is an Austin user; a missing setting defaults
          // to "" and keeps the redirect.
          if ("true".equals(showErrors) && ctx.isAustin() ) {
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            t.printStackTrace(pw);
            loc = UtilBean.showError(ctx, cw.toString());
            pw.close();
          }
        }
        catch (Throwable ignore) {
          // no op, I am disregarding, cannot really do anything 
          // about it, this code is running a catch all for the page
        }
        finally {
          // Runs even when building the detailed error fails, so the user always gets either the
          // redirect or the error view.
          out.println( loc );
        }
      }
      finally {
        // clean up the database context and record the performance log
        try {
          // Order matters: cleanUp, end the timer, open a transaction, dump the performance log,
          // then commit, so the log is saved in its own committed transaction.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        }
        catch (Throwable thr) {
          // Any failure while saving the log rolls that transaction back, and the second cleanUp
          // in finally runs either way.
          ctx.getDBContext().rollback();
          // an exception has occurred during page cleanup
          thr.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", thr);
        }
        finally {
          ctx.getDBContext().cleanUp();
        }
        // release the thread registration
        FuzaoThread.unregisterThread();
      }
      // A forward URL may have been stored in the session-scoped GUI context while the page ran;
      // it is handled here after cleanup has finished.
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {
        StringBuffer params = new StringBuffer("");
        HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
        if ( null != jspForwardParams && jspForwardParams.size() > 0 ) {
          int i = 0;
          // The first entry gets "?" and the rest "&": entries {a=1, b=2} give "?a=1&b=2", in
          // HashMap iteration order; keys and values are added without URL encoding.
          for (Map.Entry e : (Set<Map.Entry>) jspForwardParams.entrySet()) {
            String pKey = (String)e.getKey();
            String pValue = (String)e.getValue();
            if (i == 0) {
              params.append("?" + pKey + "=" + pValue + "");
            }
            else {
              params.append("&" + pKey + "=" + pValue + "");
            }
            i++;
          }
        }
        // The UTF-8 bytes of the query string are read back as ISO-8859-1 characters, so "é" (two
        // bytes) becomes two characters, one per byte.
        String forwardURL = ctx.getGUIContext().getJSPForwardURL() + (new String(params.toString().getBytes("UTF-8"),"ISO8859-1"));
        // Clearing the URL stops the same forward from firing again on the next request in this
        // session.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward(forwardURL);
        return;
      }



      out.write('\n');
      out.write('\n');
      out.write('\n');


    } catch (Throwable t)
    {
      // Unflushed output is dropped before handlePageException, and the buffer is only touched
      // when one exists.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) {
        pageContext.handlePageException(t);
      }
    }
     finally {
      while (!_jspx_iaStack.empty()) {
        ((Tag) _jspx_iaStack.pop()).release();
      }
      // Always returns the page context to the factory, including on the early returns after the
      // login forward and the stored-URL forward.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
