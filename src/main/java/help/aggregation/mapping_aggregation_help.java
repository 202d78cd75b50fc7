/*
 * Serves a static help page that explains how fields in a source data file are mapped to fields in
 * a catalog during aggregation. Each request first makes sure a session-scoped AustinContext
 * exists, and optionally reinitializes it from the request. It sends users without a valid
 * security context to the login page. Otherwise it registers the page, starts a performance timer,
 * runs a page-level access check, and writes the header and help text. Nested finally blocks then
 * flush the performance log inside a database transaction, follow any forward URL stored in the
 * GUI context, and release the page context.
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

/**
 * JSP page servlet; all per-request work happens in _jspService, and the class keeps no
 * per-request state in fields.
 */
public class mapping_aggregation_help extends HttpJspBase {


  /**
   * Page identifier used for the page URL, the performance-log label, the page id in the access
   * check and the current submenu, and compared against several special ResourceList page
   * constants.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_FILE_MAPPING;
  /**
   * Static, so one flag is shared by every request and every instance of this class; it makes sure
   * _jspx_init runs only once.
   */
  private static boolean _jspx_inited = false;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/mapping_aggregation_help.jsp#1 $";
  static final String cvsTagName="$Name$";
  /**
   * Empty hook, run once before the first request is served.
   */
  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    // These are declared outside the try so the outer finally can release the page context and any
    // tags even when setup fails partway.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Stack _jspxTagObjects = new Stack();


    try {
      // The unlocked check avoids synchronizing on every request, and the second check inside the
      // lock stops two racing first requests from both running init.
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
      // Arguments are: no error page URL, a session is required, an 8192-character output buffer
      // and autoflush on, so the session fetched below is never null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
              "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Static template text: a comment banner and blank lines from the page source.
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
      out.write("\n");

  response.setHeader("Pragma","no-cache");
  response.setHeader("Expires","-1");
  response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");
// Replaces the ISO-8859-1 content type set at the start with the charset from Const.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
AustinContext ctx = null;
String trigoLogin = null;
// Locking the session makes the lookup, creation and storage of the context one step, so two
// concurrent requests in the same session cannot each create their own context.
synchronized (session) {
  ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
  if (ctx == null){
      try {
          // The bean is created by class name with this servlet's class loader; any failure
          // becomes an exception that the outer catch handles.
          ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}
      out.write("\n");
 FuzaoRequest fzReq = new FuzaoRequest(request);
      // The trigo_login value is kept after this check because it also decides below whether the
      // current URL is saved as the return address after login.
      if (null != (trigoLogin = StringUtils.checkString(fzReq.getParameter("trigo_login"), null))) { 
                        ctx.initializeContextFromRequest(fzReq);
}
 // Without a valid security context nothing else on the page runs. The return inside the outer try
 // still triggers its finally, but the performance and database block below is skipped.
 if (!ctx.getSecurityContext().isValid()) {
        String returnParam = null;
        // A return URL is recorded only for the secure-invoker page or a trigo_login request, for
        // example "/help/x.jsp?trigo_login=abc". In every other case null is stored, which
        // replaces any earlier value.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) {
            returnParam = fzReq.getRequestURI() + "?" + fzReq.getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(returnParam);
      out.write("\n");
 // Discards the banner already buffered, so the login page is written into a clean response.
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }
    try {
          // Paired with FuzaoThread.unregisterThread in the finally below; the same "Page::" label
          // is later passed to end.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          // True only when the user lacks the view action and subMenu is none of the exempt pages
          // listed. For a page id "HELP_X", the action checked is "HELP_X__view".
          boolean isAccessForbidden =
                subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                && !ctx.getSecurityContext().
                hasAccess
                (ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))

                /* do not remove the next line below! */
                && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                && subMenu != ResourceList.PAGE_OBJ_RENDERER
                /* do not remove the next line above! */
                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

          // Set when the page is marked Austin-only but the current context is not Austin.
          boolean isAustinRequired = ctx.getPageAustinOnlyFlag(subMenu)
                                     && !ctx.isAustin();

          if (isAccessForbidden || isAustinRequired)
          {
            // page-level access check; help pages stay reachable
            if (ctx.getPageId(subMenu).indexOf("HELP_")!=0)
            {
              ctx.setValid(false);
            }
          }

          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The script's isStringValid rejects null or empty text, and search_text upper-cases the
      // keyword before submitting or shows an alert. The markup starts the header table.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The localized help intro text becomes the bold header title.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // Action URL of the help search page, built from the context.
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // Static body of the help page describing file-to-catalog field mapping.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How do I specify how the fields in my source file should be imported into my catalog?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nAfter having defined the data fields in the file specification and the catalog specification, it is now necessary\nto tell ExampleSoft how the fields in the data file should be routed to the fields in the catalog.\nThis data mapping is equivalent to \"connecting the dots\".\n<br>\n<br>\nMappings exist and can be saved for any file specification-catalog specification combination.\nTo create a mapping during an aggregation, click the hyperlink Create a mapping (you can also create a mapping\nfrom the Create/Edit link at the top of every Aggregation screen).\n<br>\n<br>\nThe left side of the screen includes a number of drop-down menus that all list all the\nfields specified in the file specification. The right side of the screen lists all the\nfields specified in the catalog specification. The work consists in associating which\nfield in the file should be routed to which field in the catalog by selecting the correct\nfield from the drop-down on the left for each corresponding catalog field on the right.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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

    } catch(Throwable e) {
      // handle error
      String message = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
      // By default the error output is a script that sends the top window to the static error
      // page. Any failure while building a detailed message is swallowed, and the finally prints
      // whatever message holds at that point.
      try {
        // AustinException instances are not logged here; every other throwable goes to the
        // jsp.footer logger.
        if (!(e instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", e);
        }
        // The stack trace replaces the redirect only when the exception_visible setting is exactly
        // "true" and the context is Austin.
        if ("true".equals(Configuration.getValue("exception_visible", "")) &&
            ctx.isAustin()) {
          CharArrayWriter cl = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(cl);
          e.printStackTrace(pw);
          message = UtilBean.showError(ctx, cl.toString());
          pw.close();
        }
      } catch (Throwable ignore) {
        // ignore on exceptional exits
      } finally {
        // finally always display the error page
        out.println(message);
      }
    } finally {
        // The timer is ended before dump so the log includes this page's time. The log is written
        // inside a transaction that is committed on success and rolled back and logged on any
        // failure, and the connection is cleaned up in both cases.
        try {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable ignore) {
          ctx.getDBContext().rollback();
          ignore.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", ignore);
        } finally {
          ctx.getDBContext().cleanUp();
        }
      // Ends the thread registration made by registerJSP before the page body.
      FuzaoThread.unregisterThread();
    }

    // Reached only when no earlier return happened; forwards to a URL that code run through this
    // context stored in its GUI context.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()){

      int index = 0;
      StringBuffer sb = new StringBuffer("");

      HashMap hm = ctx.getGUIContext().getJSPForwardParams();
      if (null != hm && hm.size() > 0){
        Set eSet = hm.entrySet();
        // index separates the first pair ("?") from the rest ("&"). For example, params {a=1, b=2}
        // give "?a=1&b=2", in HashMap iteration order.
        for (Iterator itr = eSet.iterator(); itr.hasNext(); index++){
          Map.Entry me = (Map.Entry)itr.next();
          String key = (String)me.getKey();
          String val = (String)me.getValue();
          if (0 == index){
            sb.append("?" + key + "=" + val + "");
          }else{
            sb.append("&" + key + "=" + val + "");
          }
        }
      }

      // The query string is encoded as UTF-8 bytes and read back as ISO8859-1, one character per
      // byte. ASCII is unchanged, while "é" becomes the two characters "Ã©".
      String fwdParams = ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");

      // Cleared once used, because the context lives in the session and would otherwise keep the
      // URL for later requests.
      ctx.getGUIContext().setJSPForwardURL(null);

      // Drops the buffered page output so the forward target writes into an empty response.
      out.clear();
      pageContext.forward(fwdParams);

      return;
    }

      out.write("\n");
      out.write("\n");
      out.write("\n");

    } catch (Throwable t) {
      // Any buffered partial output is discarded before the container's page-exception handling
      // renders the error.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null)
        pageContext.handlePageException(t);
    } finally {
      // This page never pushes tag handlers, so the stack is empty here; the loop releases any
      // handlers that were pushed.
      while (!_jspxTagObjects.empty()) {
        ((Tag) _jspxTagObjects.pop()).release();
      }
      if (_jspxFactory != null) {
        // Returns the page context to the factory that issued it, after every exit path including
        // the login and forward returns.
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }

}
