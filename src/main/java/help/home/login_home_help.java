/*
 * Renders a help page on how to log in, but only for a session whose context holds a valid login.
 * The service method gets the session's context object, or creates and stores it, and loads it
 * from the request when login parameters arrive. If the security context is not valid, it forwards
 * to the login page. Otherwise it registers the page with the thread and performance log, checks
 * view access and writes the help HTML, and on failure writes a redirect script. Cleanup then
 * flushes performance data in its own transaction. Last, any forward URL saved in the GUI context
 * is followed.
 */
package help.home;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.help.HelpTools;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.ObjectActionInfo;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class login_home_help extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


	/**
	 * Page identifier used for every per-page lookup on the context (page URL, page id,
	 * Austin-only flag) and set as the current submenu; it is also compared against several
	 * PAGE_OBJ constants in the checks below.
	 */
	static int subMenu = ResourceList.HELP_SYSTEM_LOGIN;


  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/home/login_home_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  public login_home_help( ) {
  }
  /**
   * Guards the one-time call to _jspx_init made from _jspService; it is static, so it covers all
   * instances of this class.
   */
  private static boolean _jspx_inited = false;
  public final void _jspx_init() throws JspException {
  }
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {


        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        java.util.Stack _jsp_tagstack = new java.util.Stack();

        try {
            // The first check skips the lock once initialisation has happened; the second, inside
            // the lock, stops two threads that both passed the first check from each running
            // _jspx_init.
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
            // Arguments are: no error page URL, a session required, an 8192-character buffer and
            // autoflush on. The buffer is what lets out.clear() later discard already written
            // markup before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

//
// Include common declarations
//

      out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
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

// disable all caching
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");


      out.write("\n\n");
      out.write("\n\n");


// set the response charset
response.setContentType( "text/html; charset=" + Const.CHARSET_VALUE );


      out.write("\n");

	/* NOTE:
	 * - You should get the AustinContext as the very first line
	 * - Do not put any characters - including whitespace - before the scriplet
	 */
	AustinContext ctx = null;
	// Locking on the session keeps two concurrent requests of one session from each creating a
	// context and overwriting the other's.
	synchronized(session) {
		ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE );
		if ( ctx == null ) {
			{
			try {
            String beanName = "common.context.AustinContext";
            // A ClassNotFoundException becomes an InstantiationException and any other failure a
            // ServletException; both reach the outermost catch, which hands them to
            // handlePageException.
            ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), beanName);
				}
				catch (ClassNotFoundException exc) {
					throw new InstantiationException(exc.getMessage());
				}
				catch (Exception exc) {
					throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
				}
			}
			// Stored in session scope, so later requests in the same session find it at the lookup
			// above and reuse it.
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE );
		}
	}


      out.write("\n");


  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
  // strLogin stays null when the trigo_login parameter is absent; only a request carrying it
  // re-initialises the context from its parameters.
  String strLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
  if (null != strLogin) {
    ctx.initializeContextFromRequest(fuzaoRequest);
  }

  if (!ctx.getSecurityContext().isValid()) {
    String strForwardUrl = null;
    // The current URL is kept for after login only for the secure invoker page or when login data
    // was sent; otherwise null is stored, clearing any earlier forward URL. For example, a request
    // with query trigo_login=x stores the request URI followed by "?trigo_login=x".
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != strLogin) {
    	strForwardUrl = ((HttpServletRequest)fuzaoRequest).getRequestURI() + "?" + ((HttpServletRequest)fuzaoRequest).getQueryString();
    }
    ctx.getGUIContext().setJSPForwardURL(strForwardUrl);

      out.write("\n");


    // Clearing drops the buffered markup written so far so the login page starts clean. The return
    // comes before the inner try, so the performance and thread cleanup in its finally is not run;
    // registration has not happened yet either.
    out.clear();
    pageContext.forward( common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
  }

  try {


    // Registration here is paired with unregisterThread in the inner finally. The perf log is
    // reset and begun with the label "Page::" plus the page URL, and the same label is passed to
    // end() later.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));


// check view access to the requested page ( help pages are excluded )
if (
		subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
		! ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))  &&
		subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
		subMenu != ResourceList.PAGE_OBJ_RENDERER &&
		subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
		ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
        // The context is marked invalid only when every condition holds: the page is none of the
        // listed exempt pages, the user lacks the action "<pageId>__view", and the page id does
        // not begin with "HELP_". An id such as "HELP_X" gives indexOf 0 and is exempt.
        ctx.setValid(false);
      }

	// Pages flagged Austin-only invalidate the context for users who are not Austin users, again
	// except page ids beginning with "HELP_".
	if (( ctx.getPageAustinOnlyFlag(subMenu)) && !(ctx.isAustin()) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
		ctx.setValid(false);
// main part
  ctx.getGUIContext().setCurrentSubMenu(subMenu);

  ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The page title comes from the localized message resource rather than fixed text.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The search form action is built by HelpTools for the help search page.
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How can I login to Vantaro?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nVantaro is a web-based application. It can be accessed through a Browser. To start using Vantaro,\nsimply type <a href=\"http://www.vantaro.example/\">http://www.vantaro.example/</a> in your browser and click on Customer Login\non the upper-right portion of the page.\n<br>\n<br>\nUpon seeing the login screen, enter the username and password you have been provided with, and your supplier company\ncode.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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



    } catch (Throwable exc) {


        // By default the error output is a script that sends the top window to the static error
        // page. It is replaced by a detailed view only when the exception_visible setting is
        // exactly "true" and ctx.isAustin() holds.
        String strErrorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                                 common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                 "</script>\n";



        try {

          // Only failures that are not AustinException are logged here.
          if (! (exc instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
          }

          String showError = Configuration.getValue("exception_visible", "");
          if ("true".equals(showError) && ctx.isAustin()) {
            // The stack trace is captured into an in-memory writer, starting at 1000 characters
            // and growing as needed, so it can be passed to showError as a string.
            CharArrayWriter charWriter = new CharArrayWriter(1000);
            PrintWriter printWriter = new PrintWriter(charWriter);
            exc.printStackTrace(printWriter);
            strErrorScript = common.jspTools.UtilBean.showError(ctx, charWriter.toString());
            printWriter.close();
          }

        }
        catch (Throwable except) {

        } finally {
          // Printing in finally means some script reaches the browser even when logging or stack
          // formatting fails. Such failures are swallowed by the empty catch above, and the
          // default script is printed.
          out.println(strErrorScript);
        }


    } finally {
      try {

        // The DB context is cleaned up before the performance data is written, so the dump runs in
        // a fresh transaction. It is committed on success or rolled back and logged on failure,
        // and cleaned up again in every case.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        // copy performance data to performance database
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch (Throwable  except) {
        // roll back and log the failed performance data write
        ctx.getDBContext().rollback();
        except.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", except);
      } finally {
        ctx.getDBContext().cleanUp();
      }
      // Pairs with registerJSP above; it runs even when rendering threw.
      FuzaoThread.unregisterThread();

    }


  // jsp forward to page that couldn't be accessed before logging in
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    // Rebuilds a query string from the saved forward parameters. The first entry gets "?" and
    // later ones "&", so {a=1, b=2} gives "?a=1&b=2"; HashMap iteration order sets the order of
    // the pairs.
    StringBuffer sb = new StringBuffer("");
    HashMap map = ctx.getGUIContext().getJSPForwardParams();
    int i=0;
    if (null != map && map.size() > 0) {
      for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry item = (Map.Entry)it.next();
        String key = (String)item.getKey();
        String value = (String)item.getValue();
        if (0 == i) {
          sb.append("?" + key + "=" + value + "");
        } else {
          sb.append("&" + key + "=" + value + "");
        }
        i++;
      }
    }
    // The query is encoded as UTF-8 bytes and read back as ISO-8859-1, one character per byte, so
    // a non-ASCII character such as é becomes two characters in the forwarded URL.
    String strForwardUrl = ctx.getGUIContext().getJSPForwardURL() + (new String(sb.toString().getBytes("UTF-8"), "ISO8859-1"));
    // Clearing the saved URL stops the next request from forwarding again.
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(strForwardUrl);
    return;
  }




      out.write("\n");
      out.write("\n");
      out.write("\n");

  } catch (Throwable t) {
        // Uncaught errors discard any buffered output and are passed to the page context's
        // exception handling.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
  } finally {
      while (!_jsp_tagstack.empty()) ((javax.servlet.jsp.tagext.Tag)_jsp_tagstack.pop()).release();
      if(_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
 }
}
