/*
 * Serves a static HTML help page about user roles, but only to a logged-in session. A
 * session-scoped AustinContext is fetched or created under a session lock, and it carries login
 * state, the GUI forward URL, the performance log and the database context through the request. An
 * unauthenticated request is forwarded to the login page. Otherwise the page is registered with
 * FuzaoThread, timed, access-checked and written out. A finally block then cleans up the database,
 * dumps the performance log in its own transaction and unregisters the thread. Any forward URL
 * left in the GUI context is honoured last.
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

/**
 * Help page about user roles.
 */
public class manage_roles_admin_help extends HttpJspBase {


    /**
     * Selects this page's entries in ResourceList: its URL, its page id for the access and
     * help-prefix checks, and the performance-log label. It is static, so every instance of the
     * page shares it.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_ROLES;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/admin/manage_roles_admin_help.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Read once before the lock on this and again inside it, so _jspx_init runs only on the first
     * request and later requests skip the lock.
     */
    private static boolean _jspx_inited = false;
    /**
     * Empty init hook; the page has nothing to prepare, so setting the flag is its only effect.
     */
    public final void _jspx_init() throws JspException {
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        // Tag handlers on this stack are released in the outer finally; this method pushes nothing
        // onto it, so it stays empty.
        Stack _jspx_iStack = new Stack();


        try {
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
            // The arguments are no error page URL, a session, an 8192-character buffer and
            // autoflush. Output is buffered, which lets the later out.clear() calls drop written
            // markup before a forward.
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

	    // no caching
	    response.setHeader("Pragma","no-cache");
	    // An invalid Expires value such as -1 is treated by HTTP clients as a date already in the
	    // past, so the page is considered stale at once.
	    response.setHeader("Expires","-1");
	    response.setHeader("Cache-Control","no-cache");

            out.write("\n\n");
            out.write("\n\n");

            /*
             * Get the Fuzao Context
             */


            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            // Starts as null; the lock below either reads an existing context from session scope
            // or creates one.
            AustinContext ctx = null;

            // Locking the session means two concurrent requests of one session cannot each create
            // and store a separate context.
            synchronized (session) {
                if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null) {
                    try {
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc) {
                        // This is thrown from inside a catch clause, so the sibling Exception
                        // handler does not see it; it reaches the outer Throwable catch and
                        // handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc){
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }

                    // Storing the new context in session scope lets every later request of the
                    // session reuse it and its login state.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);

                }

            }


            out.write("\n");

            // The wrapper is what the login initialisation and the return-URL building read from.
            FuzaoRequest fuzaoReq = new FuzaoRequest(request);

	        // when user tries to log in, request contains trigo_login param; so set ctx based
            // on request contents 
            String paramLang = StringUtils.checkString(fuzaoReq.getParameter("trigo_login"), null);
            // The context is rebuilt from request values only when the trigo_login parameter is
            // present, that is, on a login attempt.
            if (null != paramLang) {
                ctx.initializeContextFromRequest(fuzaoReq);
            }

            // check if valid login, otherwise forward to login page
            if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {

	            // pass parameters if either we are forced to go to object secure invoker
     	        // or we are logging in
  	            String originalUrl = null;
    	        // A return URL is kept only for the secure-invoker page or during a login attempt.
    	        // Otherwise null is stored, clearing any earlier forward URL, so the login page
    	        // has nowhere to send the user back.
    	        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || paramLang != null) {
       	            originalUrl = ((HttpServletRequest)fuzaoReq).getRequestURI() + "?" +
                        ((HttpServletRequest)fuzaoReq).getQueryString();
    	        }

                ctx.getGUIContext().setJSPForwardURL(originalUrl);

                out.write("\n");
                // clear page buffer in case error occurred during page processing.
                out.clear();


                // Returning here skips the else branch and its finally, so no thread registration,
                // performance timing or database cleanup happens for unauthenticated requests.
                pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            else {

                // register this page with the thread and initialize logging
                try {
                    // Paired with FuzaoThread.unregisterThread in the finally below; every request
                    // that reaches this point also reaches that finally.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    ctx.getPerfLog().reset();
                    // The label must match the end() call in the finally exactly so the
                    // performance log can pair the two; both build it from
                    // ctx.getPageURL(subMenu).
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));


        		    // True only when the page is outside every listed exemption and the user lacks
        		    // the view action named by the page id plus "__view" (page id X gives
        		    // X__view). Together with the Austin-only flag, it invalidates the context,
        		    // except for page ids starting with HELP_, since indexOf must return 0 for the
        		    // prefix to match.
        		    boolean noAccessRight =

                        (

                         /* If it is not one of the following pages */
                         (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                         (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&

                         /* If you don't own the view right on any page except NO_PRIVILEGE/SIGN_OUT */

                         (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&


                         /* If it is not anyone company_id */

                         (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&


                         /* anyone has access to the rendering page */
                         (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&

			             /* allow access to this page */
			             (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&

                         /* If it is not one of the previous pages always allowed to default ones */
                         (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                        );

				    /*
                     * you need to be authorized to get the privilege
                     */
                    boolean noAustinPagePermission = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();


                    /*
                     * help pages never invalidate the context
                     */
                    if ((noAccessRight || noAustinPagePermission)
                                       && ctx.getPageId(subMenu).indexOf("HELP_") != 0)

		                ctx.setValid(false);


                    // Runs even after setValid(false), so the GUI context still records this page
                    // as current.
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);

                    String CompId = String.valueOf(ctx.getCompanyId());

                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n");

    // The page-level search_text script rejects a null or empty keyword with an alert; otherwise
    // it uppercases the text and submits search_form.
    out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");

                    // The heading is a localised message looked up through the context, so its
                    // text follows the session's locale.
                    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());

    out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");

                    // The search form's action is resolved for the help-search page through
                    // HelpTools rather than written as a fixed path.
                    out.print(HelpTools.getURL(ctx,ResourceList.HELP_SYSTEM_HELP_SEARCH));

    out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
    // Fixed explanatory body: what a role is, where roles are administered, and how one is created
    // from the tree of functions.
    out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>What is a user role and how can an administrator manage user roles?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Users | Administer Roles</b>.\n<br>\n<br>\nA role in Trigo corresponds to a named set of permissions that defines access\nto specific functions and features within the application. A role could, for\ninstance, define access to the aggregation section of the application. Users\nassigned this role would be able to aggregate data into a catalog, but unable\nto access the content management section of the application to modify the content.\nA second role could define access to the content management section of the\napplication, and to nothing else. Users assigned this role would then be able\nto manage catalogs, but without the possibility to aggregate or syndicate\ndata or to see incoming marketplace orders.\n<br>\n<br>\nUsers must be assigned roles and are in that process grouped together by\nfunctional area.\n<br>\n<br>\n<b>List of Roles</b><br>\nRoles can be created from the Administer Roles section within the Users section\nfound in Management.\n<br>\n<br>\nThe process of creating a new role involves selecting specific areas and\nfunctions of the application from a tree-shaped list. Once the role has been\nfully defined, it can be saved by clicking the New button at the bottom of\nthe screen.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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

                } catch (Throwable fuzaoErr) {


                    // Default error output is a script that points the top-level window at the
                    // static error page, so a framed layout leaves entirely. It is built before
                    // logging so it exists even if logging fails.
                    String alert_script =     "<script language=\"JavaScript\">\n"
                                + "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                                + "</script>\n";

                    try {

                    // Only errors that are not AustinException are logged here with their stack
                    // trace.
                    if (!(fuzaoErr instanceof AustinException))
                    	Logger.getLogger("jsp.footer").error("Not an AustinException", fuzaoErr);

                	/*
                	 * If in austin mode, show the error message
                	 */

                    String vis = Configuration.getValue("exception_visible", "");


                	// The stack trace replaces the redirect script only when the exception_visible
                	// setting is exactly "true" and the context is in Austin mode; the default ""
                	// keeps the redirect.
                	if ("true".equals(vis) && ctx.isAustin()) {
	                        CharArrayWriter msg = new CharArrayWriter(1000);
	                        PrintWriter wr = new PrintWriter(msg);
	                        fuzaoErr.printStackTrace(wr);
	                        alert_script = UtilBean.showError(ctx, msg.toString());
	                        wr.close();
                	}

                } catch (Throwable ex) {
                } finally {
                  // Printed in finally, so the redirect or error text is written even if logging
                  // or the configuration lookup throws; those failures are swallowed by the empty
                  // catch.
                  out.println(alert_script);

                }
                } finally {
                    // Runs after both normal output and error output. It releases the page's
                    // database work, closes the timing entry, then writes the performance log
                    // inside a fresh transaction that is committed.
                    try{

                            ctx.getDBContext().cleanUp();
                            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                            /*
                             * write the performance log after the page
                             */
                            ctx.getDBContext().useTransaction();
                            ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    }
                    catch(Throwable rollbackException) {

                        // Any failure while ending, dumping or committing the log rolls back that
                        // transaction and is logged, so the page result itself is unaffected.
                        ctx.getDBContext().rollback();
                        rollbackException.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", rollbackException);
                    }
                    finally {
                        // Runs after both commit and rollback, leaving the database context
                        // cleaned up for the next request on this session.
                        ctx.getDBContext().cleanUp();

                    }

                    // Detaches the page registered by registerJSP at the start of the else branch.
                    FuzaoThread.unregisterThread();
                }


                // A forward URL placed in the GUI context while the page ran takes precedence over
                // the rendered help text.
                if (null != ctx && null != ctx.getGUIContext() &&
                    ctx.getGUIContext().isJSPForwardSet()) {


                    StringBuffer extraParams = new StringBuffer("");
                    HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();
                    if (null != fwdParams && fwdParams.size() > 0) {
                        Set keys = fwdParams.entrySet();
                        // Counts the appended entries so the first gets "?" and the rest "&". For
                        // example, {a=1, b=2} becomes "?a=1&b=2", in the HashMap's iteration
                        // order. Keys and values are appended without encoding.
                        int i = 0;
                        for (Iterator iter=keys.iterator();iter.hasNext();) {
                            Map.Entry e = (Map.Entry)iter.next();
                            String k = (String) e.getKey();
                            String v = (String) e.getValue();

                            if (i == 0) {
                                extraParams.append("?" + k + "=" + v + "");
                            }
                            else {
                                extraParams.append("&" + k + "=" + v + "");
                            }
                            i ++;
                        }
                    }

                    String jspSet = ctx.getGUIContext().getJSPForwardURL();

                    // The query text's UTF-8 bytes are reread as ISO8859-1, one character per
                    // byte. For example, "é" (two UTF-8 bytes) becomes two characters.
                    jspSet += new String((extraParams.toString()).getBytes("UTF-8"), "ISO8859-1");


                    // Cleared before forwarding so a later request of the same session does not
                    // forward again.
                    ctx.getGUIContext().setJSPForwardURL(null);

                    // Discards the buffered help markup so only the forward target's output is
                    // sent.
                    out.clear();
                    pageContext.forward(jspSet);
                    return;
                }
                out.write("\n");
                out.write("\n");


            }
            out.write("\n");

        } catch (Throwable t) {
            // Any throwable not handled above, including bean creation failures, clears buffered
            // output if there is a buffer and goes to the page context's standard error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_iStack.empty())
                ((Tag) _jspx_iStack.pop()).release();
            // Always returns the page context to the factory, including after the early returns
            // for login and forward.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
