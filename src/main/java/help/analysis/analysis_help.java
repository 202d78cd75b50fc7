/*
 * Serves the help page for the analysis section: it finds or creates the session's AustinContext
 * and sends users without a valid security context to the login page. Otherwise it checks page
 * privileges and renders a fixed HTML introduction with a localized title. Rendering runs between
 * thread registration and a performance timer, and a finally block cleans up the database context,
 * commits the performance log and unregisters the thread. Afterwards, if a forward URL was set on
 * the GUI context, the request is forwarded there with the stored parameters appended. A throwable
 * during rendering becomes a script that sends the browser to the static error page.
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
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class analysis_help extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

  /**
   * Page id used to look up this page's URL, page id and Austin-only flag, to pick the privilege
   * exceptions below, and as the submenu stored in the GUI context.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_ANALYSIS;
  static final String cvsHeader =
      "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/analysis/analysis_help.jsp#1 "
          + "$";
  static final String cvsTagName = "$Name$";

  /**
   * Checked twice, the second time under a lock, so _jspx_init runs once for the class even when
   * first requests arrive together.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Renders the page through a PageContext taken from the default JspFactory, and returns that
   * context to the factory on every exit path, including the early returns.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {

	JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    // Tags held here are popped and released in the final finally block.
    Stack _jspx_pushBody = new Stack();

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
      // Page context with a session and an 8192-character buffer; the buffer lets the later clear
      // calls drop written output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      //declared variables
      AustinContext ctx=null ;
      boolean ctxNew = false;
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

  response.setHeader("Pragma","no-cache"); //HTTP 1.0
  response.setHeader("Expires", "-1"); //Prevents caching at the proxy server
  response.setHeader("Cache-Control", "no-cache"); //HTTP 1.1

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset; this still
      // works because only a few characters have been buffered and nothing is committed.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      if (ctx == null) {


        // Locking on the session means two concurrent requests from one session cannot each create
        // a context; the second one finds the bean the first one stored.
        synchronized (session) {
          ctx = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
          if (ctx == null){
            // Create resource bean
            ctxNew = true ;
            try {
              ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
              // A missing class surfaces as an InstantiationException, which the outer catch hands
              // to handlePageException.
              throw new InstantiationException(exc.getMessage());

            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
            // Place bean in session
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

      }

      out.write("\n");

FuzaoRequest fzRequest = new FuzaoRequest(request);
// A non-null value means the request carries login data, so the context is initialized from the
// request before validity is checked.
String login = StringUtils.checkString(fzRequest.getParameter("trigo_login"), null);

if (null != login){
	ctx.initializeContextFromRequest(fzRequest);
}
// fail if no valid user
if (!(((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())) {

	// The return URL after login is the current URI plus its query string; it is kept for the
	// secure invoker page, and for any page when login data was sent.
	String  soloThru = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ? new StringBuffer().append(fzRequest.getRequestURI()).append("?").append(fzRequest.getQueryString()).toString()
			: (String) null);

	if (null != login) {
		soloThru = new StringBuffer().append(fzRequest.getRequestURI()).append("?").append(fzRequest.getQueryString()).toString();
	}

	ctx.getGUIContext().setJSPForwardURL(soloThru);

      out.write("\n");
      // Drops buffered output so the login page starts on an empty response; this return comes
      // before the inner try, so no thread registration or database cleanup takes place, only the
      // page-context release.
      _jspx_out.clear();
      pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
      return;
}

// Registers the current thread for this page
try {
	// Registration here is matched by unregisterThread after the finally below; the timer label
	// "Page::" plus the URL must equal the one passed to end.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

	// The no-privilege and sign-out pages skip the view check, so showing them cannot be refused
	// by that check.
	boolean noPrivPageFlag = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)&&(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
	// Access needs the object action named by the page id plus "__view"; for example, a page id
	// "X" checks "X__view".
	boolean accessDenied = noPrivPageFlag && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString()));

	// check privileges
	if(!(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)) {
		if (!(subMenu == ResourceList.PAGE_OBJ_RENDERER)) {
			if (!(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)) {
				if (!(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)) {
				} else {
					accessDenied = false;
				}
			} else {
				accessDenied = false;
			}
		} else {
			accessDenied = false;
		}
	} else {
		accessDenied = false;
	}

	boolean accessToAustinOnly = ctx.getPageAustinOnlyFlag(subMenu);
	boolean austinOnlyDenied = accessToAustinOnly && !ctx.isAustin();

	// A denied page marks the whole context invalid unless its id starts with "HELP_" (index 0).
	// For example, "HELP_A" passes, while "A_HELP_" gives index 2 and would invalidate.
	if ((accessDenied || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_")!=0) {
			ctx.setValid(false);
		}

      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The client-side isStringValid rejects only null and empty input, so a keyword made only of
      // spaces is upper-cased and submitted.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The title is the localized help-intro message from the context.
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString() );
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br><br>\nThe Analysis section allows to perform analytical operations on the data held in\nTrigo's central repository. Reports and analysis can be ran against both catalog\ndata and order data, and can also be generated from administration data such as\nuser actions.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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

} catch(Throwable Ex) {

	// The default error output sets top.document.location, which moves the whole top window, not
	// just this frame, to the static error page.
	String msg = new StringBuffer().append("<script language=\"JavaScript\">\n").append("top.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n")
		.toString();
	try {
		// Throwables of type AustinException are not logged here; any other type is logged under
		// "jsp.footer".
		if (!(Ex instanceof AustinException)) {
			Logger.getLogger("jsp.footer").error("Not an AustinException", Ex);
		}
		// A stack trace is shown only when the configuration value exception_visible is "true" and
		// ctx.isAustin() holds; UtilBean.showError's output then replaces the redirect script.
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())  {
	
			CharArrayWriter cw = new CharArrayWriter( 1000 );
			PrintWriter pw = new PrintWriter( cw );
			Ex.printStackTrace(pw);

      		msg = UtilBean.showError(ctx, cw.toString());

			pw.close();
		}

	} catch(Throwable e) {
	} finally {
		out.println(msg);
	}
} finally {
	// Closes the page's database work, stops the timer, then opens a transaction so the
	// performance dump is committed; on any failure it rolls back, and cleanUp runs again either
	// way.
	try {
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	}	catch(Throwable re) {
		ctx.getDBContext().rollback();
		re.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", re);
	}	finally{
		ctx.getDBContext().cleanUp();
	}
	FuzaoThread.unregisterThread();
}

	// This runs after the cleanup above, so a forward URL set while the page rendered is acted on
	// only once the database and timer work is done.
	if(ctx !=null && ctx.getGUIContext()!=null)
	{
		if (ctx.getGUIContext().isJSPForwardSet() ) {
			StringBuffer paramString = new StringBuffer("");

			HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
			if (forwardParams != null && forwardParams.size() > 0)
			{
				Set paramsSet =forwardParams.entrySet() ;
				Iterator parameters=paramsSet.iterator() ;
				int i =0 ;
      			while (parameters.hasNext())
      			{
        			Map.Entry entry = (Map.Entry) parameters.next() ;
        			String nameID= (String) entry.getKey();
        			String value=  (String) entry.getValue();

              		// The first entry is prefixed with "?" and the others with "&". For example,
              		// entries a=1 and b=2 give "?a=1&b=2", in HashMap iteration order.
              		if (i==0) { paramString.append(new StringBuffer().append("?").append(nameID).append("=").append(value).append("").toString()); }
              		else {  paramString.append(new StringBuffer().append("&").append(nameID).append("=").append(value).append("").toString());  }

              		i++;
        		}
			}
			String ex= paramString.toString();
			// The query string's UTF-8 bytes are read back as ISO8859-1 characters. For example,
			// "é" (two UTF-8 bytes) turns into two characters.
			String forwardUrl = ctx.getGUIContext().getJSPForwardURL() + (new String(ex.getBytes("UTF-8"), "ISO8859-1"));

			// The forward URL is cleared before forwarding so that a later page does not forward
			// again.
			ctx.getGUIContext().setJSPForwardURL(null);
			_jspx_out.clear();
			pageContext.forward(forwardUrl);
			return;
		}
	}

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
        // On an uncaught throwable, buffered output is discarded when there is a buffer, and the
        // page context's exception handling produces the response.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
		// Releases any pushed tags, then returns the page context to the factory, on normal,
		// early-return and error paths alike.
		while (!_jspx_pushBody.empty()) {
			((Tag) _jspx_pushBody.pop()).release();
		}
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }

    }

}
