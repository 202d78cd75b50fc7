/*
 * Serves the system-administration help page: it sets no-cache headers, gets or creates the
 * session's AustinContext, and sends the request to the login page when that context's security
 * check fails. For a signed-in user it registers the thread, starts a performance timer, may mark
 * the context invalid on missing view rights, then writes the help HTML through the buffered
 * JspWriter. A finally block ends the timer and commits the performance log through the database
 * context. Afterwards, a forward URL left in the GUI context is followed with its parameters as a
 * query string.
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

public class admin_help extends HttpJspBase {


  /**
   * Page key passed to every ctx lookup here: page URL, page id, Austin-only flag, current sub
   * menu and the access check. It is static and not final, so every instance shares one value.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_ADMIN;

  // Global static variables (used for CVS source control)
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/admin/admin_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Makes _jspx_init run once per class: checked outside the lock for speed, then again inside it
   * so two first requests cannot both run the init.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    // Tags pushed here are released in the outer finally block, even when the page fails.
    Stack _jspx_iCountStack = new Stack();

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
      // No error page, session required, 8192-character buffer, auto-flush on; out.clear() before
      // each forward works only while this buffer has not yet been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
 response.setHeader("Pragma", "no-cache"); 
      out.write('\n');
  response.setHeader("Expires", "-1"); 
      out.write('\n');
  response.setHeader("Cache-Control", "no-cache");  // HTTP 1.1
      out.write('\n');
      out.write('\n');
  // Replaces the content type set at the start with the application's configured charset.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write('\n');
  
	AustinContext ctx = null;
	boolean ctxNew = false;


		// Locking the session stops two parallel requests in one session from each creating and
		// storing their own context.
		synchronized(session) {
			ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
			if (ctx == null) {
				ctxNew = true;
				try {
					// Both failure branches throw out of this method into the outer catch, which
					// passes them to handlePageException.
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
   
	FuzaoRequest fr = new FuzaoRequest(request);
	// A sign-in token on the request makes the context re-initialise from that request before the
	// validity check below.
	String signinToken = StringUtils.checkString(fr.getParameter("trigo_login"), null);

	if(null != signinToken) {
		ctx.initializeContextFromRequest(fr);
	}

	if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
		String retURL = null;
		// A return URL is kept only for the secure-invoker page or a request that carried a
		// sign-in token; in every other case null is stored, clearing any earlier forward URL.
		if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != signinToken) {
		    retURL = fr.getRequestURI() + "?" + fr.getQueryString();
		}
		ctx.getGUIContext().setJSPForwardURL(retURL);
		out.write('\n');
 // Drops the blank lines already buffered, since a forward cannot follow committed output.
 out.clear(); 
		pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

		// Returning here skips the performance finally and the forward block below; the outer
		// finally still releases the page context.
		return; 
	}
	else { 
		try {
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// True only when the page is none of the exempt pages and the user lacks the "<page id>__view"
	// action; for page id "X" the checked action is "X__view".
	boolean bNoAccessToObj = 
		(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
		&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
		&& !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))

		&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
		&& subMenu != ResourceList.PAGE_OBJ_RENDERER
		&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

	boolean bPageNeedsAustin = ctx.getPageAustinOnlyFlag(subMenu);
	boolean bUserIsAustin = ctx.isAustin();

	// Pages whose id starts with "HELP_" are never marked invalid, even for users without access
	// or non-Austin users on Austin-only pages; rendering still goes on after setValid(false).
	if ( (bNoAccessToObj || (bPageNeedsAustin && (!bUserIsAustin))) &&
		 !ctx.getPageId(subMenu).startsWith("HELP_") ) {
		ctx.setValid(false);
	}

	ctx.getGUIContext().setCurrentSubMenu(subMenu); 
	ctx.getCompanyId();
	
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      // The inline script rejects an empty keyword with an alert and uppercases a non-empty one
      // before submitting the search form.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The header title comes from the context's message resources, not from fixed text.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br><br>\nAdministration of Trigo can be performed in the Management module. From creating and\nmanaging users to browsing the Document Store, the rightmost tab provides everything\na company admin needs to be able to support its users.\n<br>\n<br>\nThe module is composed of 8 sub-components.\n<br>\n<br>\n<b>Users </b><br>\nAllows to create, maintain and remove or disable users and roles.\n<br>\n<br>\n<b>Alerts</b>\n<br>\nProvides the tools to create, set up, search for and assign alerts.\n<br>\n<br>\n<b>Scheduler</b><br>\nOffers a unified view of all schedules within Trigo. Also allows to set up new\nschedules.\n<br>\n<br>\n<b>Lookup Tables</b><br>\nExtends the content management capabilities of Trigo by offering search and replace\nfunctionality.\n<br>\n<br>\n<b>Distributions</b><br>\nManages how files are transferred out of Trigo, either by email, FTP or any other\nsupported transport mean.\n<br>\n<br>\n<b>Search Audit Logs</b><br>\nGives quick access to all audit logs.\n<br>\n<br>\n<b>Document Store</b><br>\nStores every file going in or out of Trigo, and makes them available for viewing.\n<br>\n<br>\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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

		} catch (Throwable t) {
			// Default error output: a script that sends the top window to the static error page.
			String sErrorRedir =
				"<script language=\"JavaScript\">\n" +
				"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
				"</script>\n";
			// Non-AustinException throwables are logged first; only when the exception_visible
			// setting is exactly "true" and the user is an Austin user is the redirect swapped for
			// the stack trace shown through UtilBean.showError.
			try {
				if (!(t instanceof AustinException))
					Logger.getLogger("jsp.footer").error("Not an AustinException", t);
				if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
					CharArrayWriter caw = new CharArrayWriter(1000);
					PrintWriter pw = new PrintWriter(caw);
					t.printStackTrace(pw);
					sErrorRedir = UtilBean.showError(ctx, caw.toString());
					pw.close();
				}

			} catch (Throwable t2) {
				/* ignore any and all exceptions that happen here */
			} finally {
				// In finally so that some output is written even when logging or building the
				// trace throws, since that inner catch ignores every failure.
				out.println(sErrorRedir);
			}
			
		} finally {
			try {
				// The page's database work is cleaned up first, then the timer ends and the
				// performance log is written and committed in one reused transaction; any failure
				// rolls back, and cleanUp runs again in every case.
				ctx.getDBContext().cleanUp();
				ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
				ctx.getDBContext().useTransaction();//reuse the same transaction here
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			} catch (Throwable t) {
				ctx.getDBContext().rollback();
				t.printStackTrace();
				Logger.getLogger("jsp.footer").error("Performance: rollback", t);
			} finally {
				
				ctx.getDBContext().cleanUp();
			}
			

	// Pairs with registerJSP at the start of the try block and runs after its finally, on the
	// signed-in path only.
	FuzaoThread.unregisterThread();
}


  // Now dispatch the request if special action is requested
  if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
  	// Builds "?k=v" for the first entry and "&k=v" for the rest, so {a=1, b=2} gives "?a=1&b=2";
  	// order follows HashMap iteration and no value is URL-encoded.
  	StringBuffer queryStr = new StringBuffer("");
 	HashMap params = ctx.getGUIContext().getJSPForwardParams();
 	if(null != params && params.size() > 0) {
 		int paramId = 0;
 		Iterator it = params.entrySet().iterator();
 		while(it.hasNext()) {
 			Map.Entry me = (Map.Entry)it.next();
 			String key = (String)me.getKey();
 			String value = (String)me.getValue();
 			if (paramId == 0)
 				queryStr.append("?" + key + "=" + value + "");
 			else
 				queryStr.append("&" + key + "=" + value + "");
 			paramId++;
 		}
 	}

 	// The query's UTF-8 bytes are read back one byte per character, so "é" (bytes C3 A9) becomes
 	// the two characters "Ã©".
 	String queryStrEncoded = new String(queryStr.toString().getBytes("UTF-8"), "ISO8859-1");
  	String forwardToURL = ctx.getGUIContext().getJSPForwardURL() + queryStrEncoded;
  	// Cleared before forwarding so the next request on this context does not forward again.
  	ctx.getGUIContext().setJSPForwardURL(null);
  	 out.clear(); 
 pageContext.forward("" + forwardToURL + "");

  	return; 
  }


      out.write('\n');
      out.write('\n');
      out.write('\n');
 } 
    } catch (Throwable t) {
      // Buffered page output is dropped before the exception is handed to the page context's
      // handler.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iCountStack.empty())
        ((Tag)_jspx_iCountStack.pop()).release();

      // Runs on every path, including the early returns before both forwards.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
