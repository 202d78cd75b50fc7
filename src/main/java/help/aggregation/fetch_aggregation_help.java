/*
 * Serves a static help page that explains fetching a feed file and uploading it into a catalog,
 * wrapped in the shared session-context, login and privilege handling. Each request takes or
 * creates the session AustinContext and forwards to the login page when its security context is
 * invalid. Otherwise it registers the thread, starts a performance timer keyed by the page URL,
 * runs privilege checks and writes the header and body HTML. Any failure during rendering is
 * replaced by an error script. Afterwards the perf log and DB work are closed and a forward URL
 * stored in the GUI context, if set, is followed last.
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
import common.util.Configuration;
import common.util.FuzaoThread;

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
 * Servlet entry is _jspService; the only state kept between requests is the static init flag.
 */
public class fetch_aggregation_help extends HttpJspBase {

  /**
   * Shared by all instances; read twice around a lock so _jspx_init runs once even under
   * concurrent first requests.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  /**
   * Resource id of this page; it feeds the page URL, page id, perf log label and current-submenu
   * setting below.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_FEED_FETCH;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/fetch_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory factory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    // Tag handlers pushed here are released in the outermost finally, even on early return.
    Stack tagHandlerStack = new Stack();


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
      // No error page URL, session required, an 8192-char buffer and auto-flush enabled.
      pageContext = factory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- Acme Software Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Software.\n--> \n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');


      // Three headers together stop browsers and proxies from caching the page, so a reload always
      // reruns the login and privilege checks.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the application-wide charset.
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write('\n');


      AustinContext renderer_ctx = null;
      // Locking the session lets only one of several concurrent requests create and store the
      // context; the others then find it in session scope.
      synchronized (session) {
        renderer_ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (renderer_ctx == null){
          try {
            renderer_ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            // A ClassNotFoundException is rethrown as InstantiationException, which the outer
            // catch hands to handlePageException.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", renderer_ctx, PageContext.SESSION_SCOPE);
        }
      }

      out.write('\n');


        FuzaoRequest forwardBean = new FuzaoRequest(request);
        // The trigo_login parameter is read through the request wrapper, and when present the
        // context is rebuilt from this request.
        final String trigo_login = common.util.StringUtils.checkString(forwardBean.getParameter("trigo_login"),null);
        if (null != trigo_login)
        // a login was passed in, so set up the context from this request
        renderer_ctx.initializeContextFromRequest(forwardBean);

        // we weren't logged in
        if (!renderer_ctx.getSecurityContext().isValid()) {
          // The current URI and query string are kept as the post-login target only for the
          // secure-invoker page or when a login parameter came in; otherwise the target is null.
          final String loginRedirectURL = ((ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu) || null!=trigo_login) ? ((HttpServletRequest)forwardBean).getRequestURI() + "?" + ((HttpServletRequest)forwardBean).getQueryString() : null;
          renderer_ctx.getGUIContext().setJSPForwardURL(loginRedirectURL);

        out.write('\n');

            // Forward needs an unflushed buffer, so the output written so far is dropped first.
            out.clear();

        pageContext.forward(Tools.getURL(renderer_ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        // Leaving here still runs the outer finally, which releases the page context.
        return; // bail out of here and be done.
        }


      out.write("\n\n");

  try {

      // Registration is paired with unregisterThread in the finally below, and the perf log is
      // reset so timings start from this page.
      FuzaoThread.registerJSP(renderer_ctx.getPageURL(subMenu));
      renderer_ctx.getPerfLog().reset();
      renderer_ctx.getPerfLog().begin("Page::"+renderer_ctx.getPageURL(subMenu));

      // Check whether the user may view this page.
        boolean noPrivilege =  (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                            && (!renderer_ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(renderer_ctx.getPageId( subMenu ) + "__view")))
                            && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                            && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                            && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
          // see if this page is austin only.
          boolean austinOnly = renderer_ctx.getPageAustinOnlyFlag( subMenu ) && !renderer_ctx.isAustin();

          // make sure we check security
          if ((noPrivilege  || austinOnly) && renderer_ctx.getPageId( subMenu ).indexOf("HELP_") != 0) {
              // Only pages whose id does not start with HELP_ are invalidated; for an id like
              // HELP_X indexOf returns 0, so the context stays valid.
              renderer_ctx.setValid(false);
          }

      // Marks this page as the current submenu in the GUI context.
      renderer_ctx.getGUIContext().setCurrentSubMenu(subMenu);
      renderer_ctx.getCompanyId();

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      // search_text uppercases the input before submitting and alerts instead when it is null or
      // empty.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The page title comes from the localized message resource, not from fixed text.
      out.print(renderer_ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The search form's action is built from the context so it points at the help search page.
      out.print(HelpTools.getURL(renderer_ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // The help body is fixed HTML with no values from the request or context.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How to import a file into Nimbus?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nOn the Aggregation Console, there are two Go! buttons for each feed.  In order to actually use a feed,\nit is necessary to load a file to Nimbus. To do this, click on the first Go! button in the Fetch column\nof the appropriate feed. Since the feed created in our example specified a data source available through\nthe browser, this will get to a screen where a file must be selected. Once the file has been fetched, it\nis placed into the Document Store.  The Document Store is a repository for all files and data that are moved\ninto or out of Nimbus.  Before anything is actually uploaded to or downloaded from Nimbus, it must first go\nthrough the Document Store. This provides the user with an opportunity to preview all files before they are\nactually uploaded into Nimbus or before they are sent out to marketplaces.  The Document Store also saves a\ncopy of each of these files, so that they can be uploaded or downloaded after changes have been made to\nsource of the files' data has been modified. The concept of Document Store is explained in more details\nin the Management section.\n<br>\n<br>\nThe second of the two Go! buttons on the Aggregation Console will upload the fetched document from the document\nstore into the specified catalog.  Using the drop-down menu to the left of the Go! button that fetches files,\nthe user can select any previously fetched files for upload.  This will produce a summary page describing warnings\nand errors that occurred during import, if any. The content of the file is now available in the catalog.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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

        // |-----------------------------------------------------------
        // |	Footer
        // |-----------------------------------------------------------            


  }
  catch (Throwable t) {

    // If there was an exception generated, get rid of it and send
    // the user off to the static error page gracefully.
    String errorPage = "<script language=\"JavaScript\">\n" +
                       "top.document.location.href = \""+Tools.getURL(renderer_ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n" +
                       "</script>\n";
    // Errors raised while building the error output are swallowed, and the finally still prints
    // the script-redirect version.
    try {
      if (!(t instanceof AustinException)){
        Logger.getLogger("jsp.footer").error("Not an AustinException",t);
      }
      // Only when configuration sets exception_visible to "true" and the context reports isAustin
      // is the stack trace written into the error page instead.
      if ("true".equals(Configuration.getValue("exception_visible",""))
                     && renderer_ctx.isAustin()){
        CharArrayWriter caw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(caw);
        t.printStackTrace(pw);
        errorPage = UtilBean.showError(renderer_ctx, caw.toString() );
        pw.close();
      }
    }
    catch (Throwable err) {
    }
    finally {
      out.println(errorPage);
    }
  }
  finally {

    // Ends the timer, then dumps the perf log inside a transaction and commits it; connections are
    // cleaned up before and after.
    try {
      //Be sure to release database connections.
      renderer_ctx.getDBContext().cleanUp();

      renderer_ctx.getPerfLog().end("Page::"+renderer_ctx.getPageURL(subMenu));
      renderer_ctx.getDBContext().useTransaction();
      renderer_ctx.getPerfLog().dump();
      renderer_ctx.getDBContext().commit();
    }
    catch (Throwable t1) {
          // Any failure while closing the perf log or committing rolls the transaction back and is
          // logged, not rethrown.
          renderer_ctx.getDBContext().rollback();
                t1.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", t1);
    }
    finally {
          // Cleaning up again here releases connections even when commit or rollback throws.
          renderer_ctx.getDBContext().cleanUp();
    }
    
    // Undoes registerJSP so the thread carries no page registration into its next request.
    FuzaoThread.unregisterThread();
  }


      // A forward URL set during rendering takes priority over the closing newlines.
      if (null != renderer_ctx && null != renderer_ctx.getGUIContext() && renderer_ctx.getGUIContext().isJSPForwardSet()) {
        StringBuffer sb = new StringBuffer("");
        HashMap jspForwardParams = renderer_ctx.getGUIContext().getJSPForwardParams();

        if (null != jspForwardParams && jspForwardParams.size() > 0) {
          Iterator iter = jspForwardParams.entrySet().iterator();
          int i = 0;
          // The first parameter is prefixed with "?" and each later one with "&"; a map {a=1, b=2}
          // gives "?a=1&b=2" in the HashMap's iteration order.
          while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();

            String paramName = (String)entry.getKey();
            String paramValue = (String)entry.getValue();

            if (i == 0)
              sb.append("?").append(paramName).append("=").append(paramValue).append("");
            else
              sb.append("&").append(paramName).append("=").append(paramValue).append("");
            i++;
          }
        }
        String jspForwardString = renderer_ctx.getGUIContext().getJSPForwardURL();

        // The query's UTF-8 bytes are reread as ISO8859-1 chars, so a non-ASCII char such as "é"
        // becomes two chars, one per byte.
        String jspForwardLoc = jspForwardString + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
      
        // Cleared before forwarding so the next request in this session does not forward again.
        renderer_ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward(jspForwardLoc);
      }
      else
      {

      out.write('\n');
      out.write('\n');
      out.write('\n');

      }

    } catch (Throwable t) {
        // Buffered output is dropped before the container's page exception handling writes its own
        // response.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          out.clearBuffer();
        }
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Tag handlers are released and the page context is returned to the factory on every path
      // out of the method.
      while (!tagHandlerStack.empty())
      	((Tag) tagHandlerStack.pop()).release();
      if (factory != null) {
      		factory.releasePageContext(pageContext);
      }
    }
  }
}
