/*
 * Renders a fixed help page about configuring the home page, gated by the security state of a
 * session-scoped AustinContext. _jspService fetches or creates that context in the session,
 * reinitializes it from the request when a login parameter is present, and forwards
 * unauthenticated users to the login page before any content is written. For authenticated users
 * it registers the page with FuzaoThread, starts a performance timer, applies view-permission
 * checks and writes the HTML; any failure while rendering is replaced by a script that redirects
 * to an error page. Once rendering has started, a finally block ends the performance log, commits
 * or rolls back the database context and unregisters the thread. After that, a forward URL stored
 * in the GUI context, if one is set, replaces the rendered output.
 */
package help.home;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Help page explaining how to configure the home page.
 */

//JSP CLASS
public class configuration_home_help extends HttpJspBase {

    //current submenu keeps track of what page we are in
    static int subMenu = ResourceList.HELP_SYSTEM_CUSTOMIZE;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/home/configuration_home_help.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Static, so it is shared by every instance of this page class; it is set only after
     * _jspx_init has run once.
     */
    private static boolean _jspx_inited = false;

    /**
     * Init hook with an empty body; _jspService calls it once, the first time the page runs.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles each request in three stages: authentication, then rendering under the performance
     * and database bookkeeping, then an optional forward. Any Throwable that escapes reaches the
     * outer catch, which hands it to the page context's exception handling.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        javax.servlet.jsp.JspWriter out = null;
        Object page = this;
        Object _jsp_linebuffer_ = null;

        // tag stack, released when the page ends
        Stack _jspx_jspTree = new Stack();

        try {
            // Double-checked guard: the unsynchronized test skips the lock on later requests, and
            // the second test inside the lock keeps two concurrent first requests from both
            // running _jspx_init.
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
            // Arguments are: no error page URL, a session is required, an 8192-character output
            // buffer, and auto-flush on. The required session means session is set below before it
            // is locked on.
            pageContext =
                _jspxFactory.getPageContext(this, request, response, "", true, 8192,
                    true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write(
"<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
            // Replaces the content type set earlier with the charset taken from
            // Const.CHARSET_VALUE.
            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

            out.write("\n");
            // begin <ctx:useContext>
            Object __ctx_jsp_useContext_1 = null;
            int __ctx_jsp_action_1 = 0;
            // Locking on the session keeps two concurrent requests in the same session from each
            // creating and storing their own AustinContext under "ctx".
            synchronized (session) {
                __ctx_jsp_useContext_1 = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (__ctx_jsp_useContext_1 == null) {
                    __ctx_jsp_action_1 = 1;
                    try {
                        // A new context is created only when the session has none; it is stored
                        // back in session scope so that later pages in the session reuse it.
                        __ctx_jsp_useContext_1 = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // This exception is not declared by the method; it is caught by the outer
                        // catch and passed to handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx",__ctx_jsp_useContext_1, PageContext.SESSION_SCOPE);
                }
            }
            // end <ctx:useContext>

            out.write("\n");
  		// All request parameters and the request URI below are read through this wrapper rather
  		// than the raw request.
  		FuzaoRequest fuzaoRequest = new FuzaoRequest(request);


  	//Check if the param is null. If not, authentication is required.
  	//Initialize context from request
  	String queryString = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
  	// A non-null value from checkString for the login parameter makes the context reinitialize
  	// itself from this request before the authentication check runs.
  	if (null != queryString) {
  		((common.context.AustinContext)__ctx_jsp_useContext_1).initializeContextFromRequest(fuzaoRequest);
  	}
  	// The same security context object is cast here to the authentication interface and later to
  	// the access interface.
  	ISecurityAuthenticationHandler securityContext = (ISecurityAuthenticationHandler) ((common.context.AustinContext)__ctx_jsp_useContext_1).getSecurityContext();
  	//Check if the user is authenticated
  	if (!securityContext.isValid()) {

  		String redirectURL = null;
  		// subMenu is fixed to HELP_SYSTEM_CUSTOMIZE, so the URL to return to is built only when
  		// the login parameter was present. Example: URI "/help/home/p.jsp" with query "a=1" gives
  		// "/help/home/p.jsp?a=1"; otherwise redirectURL stays null.
  		if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == queryString) {

  		} else {
  			//If normal redirect, put the query string in the forwardURL.
  			redirectURL = new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString()).toString();
  		}

  		((common.context.AustinContext)__ctx_jsp_useContext_1).getGUIContext().setJSPForwardURL(redirectURL);

            out.write("\n");
  		//user redirect to login page
  		out.clear();
  		// Clearing the buffer first discards the whitespace already written, because a forward
  		// needs an uncommitted response. The return then skips all rendering, and the inner
  		// bookkeeping finally block has not been entered yet.
  		pageContext.forward(new StringBuffer().append(common.menu.Tools.getURL(((common.context.AustinContext)__ctx_jsp_useContext_1), ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
  		return;
  	}


            try {
  // Paired with FuzaoThread.unregisterThread in the finally block below, so the registration is
  // undone even when rendering throws.
  FuzaoThread.registerJSP(((common.context.AustinContext)__ctx_jsp_useContext_1).getPageURL(subMenu));

  ((common.context.AustinContext)__ctx_jsp_useContext_1).getPerfLog().reset();
  ((common.context.AustinContext)__ctx_jsp_useContext_1).getPerfLog().begin(new StringBuffer().append("Page::").append(((common.context.AustinContext)__ctx_jsp_useContext_1).getPageURL(subMenu)).toString());

  // The permission id is the page id plus "__view"; for example, page id "HELP_X" is checked as
  // "HELP_X__view". The && chain short-circuits, so hasAccess is called only when subMenu is
  // neither NO_PRIVILEGE nor SIGN_OUT, and the listed page objects never count as a violation.
  boolean accessViolation =
  	subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
  	subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
              !((ISecurityAccessHandler)((common.context.AustinContext)__ctx_jsp_useContext_1).getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(new StringBuffer().append(((common.context.AustinContext)__ctx_jsp_useContext_1).getPageId(subMenu)).append("__view").toString()))
  	&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
  	&& subMenu != ResourceList.PAGE_OBJ_RENDERER
  	&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
  	&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
  // A violation also occurs when the page is flagged for Austin users only and the current user is
  // not one.
  boolean austinViolation = (((common.context.AustinContext)__ctx_jsp_useContext_1).getPageAustinOnlyFlag(subMenu) && !((common.context.AustinContext)__ctx_jsp_useContext_1).isAustin());
  if (accessViolation || austinViolation) {

  	// indexOf("HELP_") != 0 means the page id does not start with "HELP_". Help pages therefore
  	// keep the context valid even on a violation; other pages mark it invalid.
  	if (((common.context.AustinContext)__ctx_jsp_useContext_1).getPageId(subMenu).indexOf("HELP_") != 0) {

  		((common.context.AustinContext)__ctx_jsp_useContext_1).setValid(false);

  	}
  }

  ((common.context.AustinContext)__ctx_jsp_useContext_1).getGUIContext().setCurrentSubMenu(subMenu);
  ((common.context.AustinContext)__ctx_jsp_useContext_1).getCompanyId();


            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            // The search form and its link sit inside an HTML comment, so browsers do not render
            // them; the search_text script, which upper-cases the keyword before submitting, stays
            // in the page.
            out.write(
"\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
            // The page heading is a localized message looked up through the context, not fixed
            // text.
            out.print(((common.context.AustinContext)__ctx_jsp_useContext_1).getMessage(common.locale.ResourceList.GENERAL_INFO_HELP_INTRO).toString());
            out.write(
"</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
            out.print(common.help.HelpTools.getURL(((common.context.AustinContext)__ctx_jsp_useContext_1), common.locale.ResourceList.HELP_SYSTEM_HELP_SEARCH));
            out.write(
"'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
            // Fixed help body in English; unlike the heading, it is not localized.
            out.write(
"\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How can I modify the look of my Trigo home page?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\tThe home page is configurable and can display a number of different modules,\ndepending on the main occupation of the current user. Every user can have their own home page,\nand can even have their own set of pages, and can switch from one to the next using the my pages\nfunction of the toolbar.\n<br>\n<br>\nA home page can be built by clicking on the new button on the right portion of the home page.\nThe following figure shows what the configuration page looks like.\n      </p>\n    </td>\n  </tr>\n\n  <tr>\n    <td span class=\"body\">\n      <p>\nThe process of creating a new home page is simple. Simply enter a name for that new page,\nselect modules in the \"Available Modules\" section and click \"-> Add ->\". Each selected module\nis then moved to the \"Your Selected Modules\". Modules can be removed by selecting the module\nand clicking the \"<- Remove <-\" button. To organize the modules \"vertically\", use the Up and Down\narrows on the right side.\n<br>\n<br>\nOnce satisfied with the selection of modules, simply click \"Save Changes\" to save that new home page.\nThat page is now available in the my pages section of the toolbar and can now be used as the opening\nscreen.\n<br>\n<br>\nCurrent modules include the Alerts Module, which displays in details all currently triggered alerts\nfor the current user, and a Company Activity History, which displays, in calendar form, all actions\nperformed by the users of the current company, including such things as aggregations and syndications.\nThe calendar view can display one month at a time, but can also be configured to display multiple months\non one screen for a quick view of recent activity.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n\n");
            out.write("            <p>&nbsp;</p>\n"); out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            } catch (Throwable tt) {

  	// Default error output: a script that sends the top-level window to the static error page. The
  	// output written so far is not cleared, so the script is appended after it.
  	String pageError = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(common.menu.Tools.getURL(((common.context.AustinContext)__ctx_jsp_useContext_1), ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
  	try {

  		//log if the throwable is not an instance of AustinException
  		if (!(tt instanceof AustinException)) {
  			// AustinException instances are not logged here; every other Throwable is logged under
  			// the "jsp.footer" logger.
  			Logger.getLogger("jsp.footer").error("Not an AustinException", tt);
  		}
  		// The stack trace replaces the redirect script only when the "exception_visible" setting
  		// is exactly "true" and the current user is an Austin user; an empty default keeps it
  		// hidden.
  		String exceptionVisible = Configuration.getValue("exception_visible", "");
  		boolean visible = "true".equals(exceptionVisible) && ((common.context.AustinContext)__ctx_jsp_useContext_1).isAustin();
  		if (visible) {
  			CharArrayWriter cw = new CharArrayWriter(1000);
  			PrintWriter pw = new PrintWriter(cw);
  			tt.printStackTrace(pw);
  		  	// The trace is captured into a character buffer so that showError can embed it as text
  		  	// in the page instead of printing it to a stream.
  		  	pageError = common.jspTools.UtilBean.showError(((common.context.AustinContext)__ctx_jsp_useContext_1), cw.toString());
  		  	pw.close();
  		}
  	}
  	catch (Throwable e) {

  	}finally {
                  		// In a finally block, so some error output is written even when the
                  		// logging or trace formatting above throws.
                  		out.println(pageError);
  	}

            } finally {

                // Order of steps: release connections, close the page timer, open a transaction,
                // dump the performance log, commit. A failure at any step rolls back and is
                // logged, and the outer finally calls cleanUp again either way.
                try {
                    try {
                        /**
                        * clean up jdbc connections and
                        * release system resources
                        */
                        ((common.context.AustinContext)__ctx_jsp_useContext_1).getDBContext().cleanUp();
                        ((common.context.AustinContext)__ctx_jsp_useContext_1).getPerfLog().end(new StringBuffer().append("Page::").append(((common.context.AustinContext)__ctx_jsp_useContext_1).getPageURL(subMenu)).toString());
                        ((common.context.AustinContext)__ctx_jsp_useContext_1).getDBContext().useTransaction();
                        ((common.context.AustinContext)__ctx_jsp_useContext_1).getPerfLog().dump();
                        ((common.context.AustinContext)__ctx_jsp_useContext_1).getDBContext().commit();
                    } catch (Throwable t) {
                        ((common.context.AustinContext)__ctx_jsp_useContext_1).getDBContext().rollback();
                        //print out the throwable to the console log
                        t.printStackTrace();

                        // Logged under the same "jsp.footer" logger as page errors, with a
                        // "Performance: rollback" message to tell the two apart.
                        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                    }
                } finally {

                    ((common.context.AustinContext)__ctx_jsp_useContext_1).getDBContext().cleanUp();
                }

                // Runs after database cleanup whether rendering succeeded or failed, undoing the
                // registerJSP call made when rendering began.
                FuzaoThread.unregisterThread();
            }

// JSP forward section

                if (((common.context.AustinContext)__ctx_jsp_useContext_1) != null && ((common.context.AustinContext)__ctx_jsp_useContext_1).getGUIContext() != null && ((common.context.AustinContext)__ctx_jsp_useContext_1).getGUIContext().isJSPForwardSet()) {
                    // Reached only after rendering completes without an early return. A forward
                    // URL set in the GUI context (by the unauthenticated branch above or by any
                    // code that shares the context) causes a forward in place of the rendered
                    // output.
                    StringBuffer jspForwardParamsAsString = new StringBuffer("");

                    HashMap hmParams = ((common.context.AustinContext)__ctx_jsp_useContext_1).getGUIContext().getJSPForwardParams();

                    // A null or empty map leaves the suffix as an empty string, so the forward URL
                    // is used as stored.
                    if (null != hmParams && hmParams.size() > 0) {
                        Map.Entry currentEntry = null;

                        java.util.Set set = hmParams.entrySet();

                        java.util.Iterator i = set.iterator();

                        int index = 0;

                        while (i.hasNext()) {
                            currentEntry = (Map.Entry) i.next();

                            String key = (String) currentEntry.getKey();
                            String value = (String) currentEntry.getValue();

                            // The first entry is prefixed with "?" and every later one with "&".
                            // Example: entries a=1 and b=2 give "?a=1&b=2", in the map's iteration
                            // order, which a HashMap does not fix.
                            if (index == 0) {
                                jspForwardParamsAsString.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
                            } else {
                                jspForwardParamsAsString.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
                            }

                            index++;
                        }//end of while

                    }

                    // The suffix is encoded as UTF-8 bytes and those bytes are read back as
                    // ISO-8859-1, one character per byte. ASCII text is unchanged, while "é"
                    // (bytes C3 A9) becomes the two characters "Ã©".
                    String urlString = new StringBuffer().append(((common.context.AustinContext)__ctx_jsp_useContext_1).getGUIContext().getJSPForwardURL()).append(new String(jspForwardParamsAsString.toString().getBytes("UTF-8"), "ISO8859-1")).toString();

                    ((common.context.AustinContext)__ctx_jsp_useContext_1).getGUIContext().setJSPForwardURL(null);

                    // The stored forward URL is cleared before this, so the next request in the
                    // session does not forward again. Clearing the buffer drops the rendered page,
                    // and the return skips the trailing writes.
                    out.clear();
                    pageContext.forward(urlString);
                    return;
                }


                out.write("\n");
                out.write("\n");
                out.write("\n");
        } catch (Throwable t) {
            // Buffered output is discarded only when the writer has a buffer, so the exception
            // handler starts from an empty response.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        } finally {
            // Releases any tags left on the stack in reverse order of pushing before the page
            // context is returned to the factory.
            while (!_jspx_jspTree.empty()) {
                ((Tag) _jspx_jspTree.pop()).release();
            }
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
