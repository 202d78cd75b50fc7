/*
 * Renders the help page that explains the left-hand toolbars, as a JSP servlet. Each request first
 * gets or creates a session-scoped context, then checks the login: a user with no valid security
 * context is forwarded to the login page. Otherwise the page records timing, checks the view
 * privilege, and writes the static help HTML. Failures are turned into an error-page redirect
 * script, and the database context and performance log are always closed out. A forward URL set on
 * the GUI context during the request is then followed, with its stored parameters appended.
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class toolbar_home_help extends HttpJspBase{

    /**
     * Page identifier used for every context lookup here: URL, page id, access rights, the
     * private-page exceptions and the current submenu.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_TOOLBARS;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/home/toolbar_home_help.jsp#1 $";
    static final String cvsTagName = "$Name$";
      /**
       * Shared by all requests to this servlet, so the empty init runs at most once per loaded
       * class.
       */
      private static boolean _jspx_inited = false;
      public final void _jspx_init() throws JspException {
    }
      public void _jspService(HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;


        try {
          // Double-checked under the instance lock, so that concurrent first requests cannot both
          // run the init.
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
          // The arguments are: no error page, a session is required, an 8192-character output
          // buffer, and auto-flush. The buffer lets the clear-and-forward steps below discard
          // output that has already been written.
          pageContext = _jspxFactory.getPageContext(this, request, response,
          			"", true, 8192, true);
          application = pageContext.getServletContext();
          config = pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();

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

        // These three headers keep browsers and proxies from caching the page, so each view
        // re-runs the login and access checks.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
// Replaces the ISO-8859-1 content type set earlier with the application-wide charset.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");

    AustinContext ctx = null;
    // Per-session context. It is checked again inside a lock on the session, so parallel requests
    // in a new session share one instance instead of each storing their own.
    AustinContext bean = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (null == bean) {
    	synchronized(session) {
    		bean = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    		if (null == bean) {
    			try {
    				bean = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
    			} catch (ClassNotFoundException exc) {
    				throw new InstantiationException(exc.getMessage());
    			} catch (Exception exc) {
    				throw new ServletException
    				(" Cannot create bean of class " + "common.context.AustinContext", exc);
    			}
    			pageContext.setAttribute("ctx", bean, PageContext.SESSION_SCOPE);
    		}
    	}
    }
    ctx = bean;

out.write("\n");

	// wrap the request
	FuzaoRequest fzreq = new FuzaoRequest(request);
	// A non-null login parameter means the request carries credentials, so the context is
	// reinitialised from it before the validity test.
	String trigoLogin = StringUtils.checkString(fzreq.getParameter("trigo_login"),null);

	if (trigoLogin!=null) ctx.initializeContextFromRequest(fzreq); //initialize from request if login info exists

    if (!ctx.getSecurityContext().isValid()) {
        //store login redirection url in session
        String jspLoginRedirectUrl = null;
        // A return address is kept only for the secure invoker page or a login request. Otherwise
        // it stays null, which clears any earlier forward URL. For example, URI /help/x.jsp with
        // query a=1 gives "/help/x.jsp?a=1"; a null query string is appended as the text "null".
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigoLogin != null) {
          StringBuffer loginRedirectUrl = new StringBuffer();
          loginRedirectUrl.append(fzreq.getRequestURI()).append("?").append(fzreq.getQueryString());
		  jspLoginRedirectUrl = loginRedirectUrl.toString();
        }

        ctx.getGUIContext().setJSPForwardURL(jspLoginRedirectUrl);

out.write("\n");
{
    String redirectURL = Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN);
    // Output written so far must be dropped before forwarding. The return skips the page body and
    // the cleanup block but still passes through the outer finally, which releases the page
    // context.
    out.clear();
    StringBuffer strBuf5405 = new StringBuffer();
    strBuf5405.append(redirectURL).append("");
    String strBuf5405String = strBuf5405.toString();
    pageContext.forward(strBuf5405String);
    return;
}
}


    try {
// The thread registration made here is paired with the unregisterThread call after the cleanup
// finally block.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        // The log is reset and then begun with the same "Page::" label that the cleanup block
        // passes to end.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // Access is granted outright for the no-privilege and sign-out pages. Any other page needs
        // the "<pageId>__view" object action.
        boolean isValid = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                          subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
                          ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));
        // A failed access check marks the page private-invalid unless it is one of the four listed
        // exempt pages.
        boolean isInvalidPrivate = !isValid && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                   subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                                   subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                   subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        boolean isAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        if (isInvalidPrivate || isAustinOnly) {
    		// help pages stay valid
    		if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                ctx.setValid(false);
            }
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");

                // The header title is the localized help-intro message taken from the context.
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
// Fixed help text describing the five toolbar sections; nothing in it depends on the request.
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is the purpose of the toolbars on the left of the screen?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\tThe left side of the application is composed of a quick-access toolbar\n        that includes such \"goodies\" as:\n        <ul>\n          <li>a last visited section that behaves like the \"History\" of your browser\n          <li>a useful links section that includes a few links to some important sections of the application\n          <li>a my pages section that stores all different home pages that have been saved for the current user\n          <li>a my links section that behaves like the \"Bookmarks/Favorites\" function of your browser\n          <li>an alerts display section that shows all currently triggered alerts (see Alerts section in Management).\n        </ul>\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
      catch (Throwable t) {
        // send the browser to the error page, or show the stack trace when configured
        String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                             Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        try {
          // Only exceptions that are not AustinException are logged here.
          if (!(t instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
          }
          // The default script sends the whole window to the static error page. A readable stack
          // trace replaces it only when the configuration value exception_visible is exactly
          // "true" and ctx.isAustin() holds.
          if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
            CharArrayWriter traceWriter = new CharArrayWriter(1000);
            PrintWriter tracePrinter = new PrintWriter(traceWriter);
            t.printStackTrace(tracePrinter);
            errorScript = UtilBean.showError(ctx, traceWriter.toString());
            tracePrinter.close();
          }
        } catch (Throwable ignored) {
        } finally {
          // Runs even if logging or trace formatting fails, so the browser always receives some
          // error script.
          out.println(errorScript);
        }
      }
      finally {
        // The order is: clean up, end the timing, open a transaction, dump the performance log,
        // then commit. This way the log is written in its own transaction. On any failure that
        // transaction is rolled back, and the inner finally cleans up again in every case.
        try {
ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable tThrowable){
          ctx.getDBContext().rollback();
          tThrowable.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", tThrowable);
        } finally {
    	  	ctx.getDBContext().cleanUp();
    	  }

    	// Runs after the database work whether or not it succeeded, ending the registration made
    	// before the page body.
    	FuzaoThread.unregisterThread();
    }

    // A forward URL set during the request makes this page hand off instead of finishing its
    // output.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
	  StringBuffer passOnParamStr = new StringBuffer("");
      HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
	  if (null != jspForwardParams && jspForwardParams.size() > 0) {
		Set setOfEntries = jspForwardParams.entrySet();
		Iterator iter = setOfEntries.iterator();
	  	int k = 0;
		while (iter.hasNext()) {
		  Map.Entry pairs = (Map.Entry)iter.next();
		  String key = (String)pairs.getKey();
		  String value = (String)pairs.getValue();
		  // The first parameter is prefixed with "?" and the rest with "&". For example, {a=1,
		  // b=2} gives "?a=1&b=2", though HashMap iteration does not fix which pair comes first.
		  // Keys and values are appended without URL encoding.
		  if (k == 0) {
        StringBuffer strBuf6854 = new StringBuffer();
        strBuf6854.append("?").append(key).append("=").append(value).append("");
        String strBuf6854String = strBuf6854.toString();
        passOnParamStr.append(strBuf6854String);
			} else {
        StringBuffer strBuf7077 = new StringBuffer();
        strBuf7077.append("&").append(key).append("=").append(value).append("");
        String strBuf7077String = strBuf7077.toString();
			passOnParamStr.append(strBuf7077String);
		  }
		  k++;
		}
	  }
	  // The query string is turned into UTF-8 bytes and then read back as ISO8859-1 characters, so
	  // each non-ASCII character becomes several single-byte characters.
	  String returnUrl = ctx.getGUIContext().getJSPForwardURL() + (new String(passOnParamStr.toString().getBytes("UTF-8"), "ISO8859-1"));
      // The stored URL is cleared before forwarding, so later requests in the same session do not
      // repeat the forward.
      ctx.getGUIContext().setJSPForwardURL(null);
	  out.clear();
	  pageContext.forward(returnUrl);
	  return;
    }

out.write("\n");
out.write("\n");
out.write("\n");
        }
        catch (Throwable t) {
          // Buffered output is discarded before the container's page-exception handling runs.
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(t);
        }
        finally {
          // The page context is released on every path, including the early login forward and the
          // error paths.
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
  }
}
