/*
 * Serves a static help page about feeds and aggregation, wrapped in the application's session,
 * security and performance bookkeeping. A request fetches or creates the session's AustinContext,
 * may initialize it from request parameters, and forwards to the login page when the security
 * context is not valid. Otherwise it registers the thread, starts a performance timer, checks view
 * and austin-only access, and writes the help HTML. Finally blocks then commit the performance
 * log, clean up the database context and unregister the thread. A forward URL set in the GUI
 * context during processing is followed last, with its parameters appended as a query string.
 */
package help.aggregation;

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
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class feed_aggregation_help extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

    /**
     * Page identifier passed to every context lookup below (page URL, page id, austin-only flag,
     * current sub-menu), so changing it changes which access rules and labels apply.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_FEEDS;
    public feed_aggregation_help( ) {
    }
    /**
     * Shared by all instances; set once after the first request has run _jspx_init, which the
     * double check below guards.
     */
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }
    static final  String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/feed_aggregation_help.jsp#1 $";
    static final  String cvsTagName = "$Name$";
    /**
     * Handles every request; the outer try makes sure the page context is released and any
     * uncaught Throwable goes to handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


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
            // Uses an 8192-character buffer with autoflush; the later out.clear() calls drop
            // buffered output before a forward, which only works while nothing has been flushed
            // yet.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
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
            out.write("\n");

/*
 * Disable browser caching of the page
 */
response.setHeader("Pragma","no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control","no-cache");

out.write("\n\n");
out.write("\n\n");

/*
 * Use the application's configured charset.
 */
response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
out.write('\n');
/*
 * Pick up the austin context for this session. The context is
 * stored as a session variable called ctx. The block is synchronized to
 * remove the possibility of having two threads from the same session attempt to
 * instantiate the context at the same time.
 */
AustinContext ctx = null;
// Locking the session makes the lookup and creation one step, so two concurrent requests of one
// session end up sharing one context.
synchronized (session) {
	if( (ctx = (AustinContext)pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE)) == null ) {
		try { ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext"); } 
		catch( ClassNotFoundException _jspx_exception ) {throw new InstantiationException(_jspx_exception.getMessage());} 
		catch( Exception _jspx_exception ) { throw new ServletException(" Cannot create bean of class common.context.AustinContext", _jspx_exception); }
		// Stored in session scope so later requests of the same session reuse this context instead
		// of creating a new one.
		pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE);
	}
}
out.write('\n');

			FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
			// A non-null trigo_login value makes the context initialize itself from this request
			// before the login check.
			String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
			
			if (null != trigo_login){
				ctx.initializeContextFromRequest(fuzaoRequest);
			}
			
			// Check if the user is already logged in
			if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
				// The return target is the current URI plus query string for the secure-invoker
				// page or for requests that carried trigo_login; otherwise it is null.
				String targetURL = null;
				
				if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) {
					targetURL =
						((HttpServletRequest)fuzaoRequest).getRequestURI() + "?" +
						((HttpServletRequest)fuzaoRequest).getQueryString();
					
				}
				else {
					if (null != trigo_login) {
						targetURL = 
							((HttpServletRequest)fuzaoRequest).getRequestURI() + "?" +
							((HttpServletRequest)fuzaoRequest).getQueryString();
					}
					else {
						targetURL = null;
					}
				}
				
				// The target is kept in the GUI context so it survives the forward to the login
				// page.
				ctx.getGUIContext().setJSPForwardURL(targetURL);
				out.write('\n');

				out.clear();
				// Clears buffered output and forwards to the login page; the return stops any help
				// content from being written.
				pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
				return;
			}
			
			// Process the jsp
			try {
				// Registration is undone by unregisterThread in the finally block below, so it is
				// released even when rendering throws.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
				ctx.getPerfLog().reset();
				// The label "Page::" plus the page URL must match the one passed to end() during
				// cleanup for the timing to pair up.
				ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
			
				// Check whether the user has view access to the page.
				boolean noAccess = false;
				// noAccess is set only when the page is none of the exempt pages and the user
				// lacks the "<pageId>__view" action; for page id X the action checked is X__view,
				// and short-circuiting skips that lookup for the first two exemptions.
				if( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
						subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
						!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
						subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
						subMenu != ResourceList.PAGE_OBJ_RENDERER &&
						subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
						subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
						) {
				
					noAccess = true;
				}
			
			
				// Check to see if the user can see and access an austin-only page.
				// If this is an austin-only page, and the user is not austin-only,
				// then mark as denied.
				boolean austin_only_denied = false;
				// A page flagged austin-only is denied to users for whom ctx.isAustin() is false.
				if( ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin() ) {
					austin_only_denied = true;
				}
			
			
				// Help pages stay valid even without access
				if( (noAccess || austin_only_denied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) {
						
					// Only pages whose id does not begin with HELP_ are invalidated: an id
					// "HELP_A" gives indexOf 0 and stays valid, while "ADM_A" gives -1 and is
					// marked invalid.
					ctx.setValid(false);
				}
			
				// Records this page as the current sub-menu in the GUI context.
				ctx.getGUIContext().setCurrentSubMenu(subMenu);
				
			
				ctx.getCompanyId();
			
out.write("\n\n");
out.write("\n");
out.write("\n");
// The embedded script checks the keyword is non-null and non-empty, upper-cases it and submits
// search_form; an empty keyword shows an alert instead.
out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
// The heading is the localized help-intro message from the context's resources.
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString() );
out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
// The search form posts to the help-search page URL built from the context.
out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH) );
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
// Static explanatory text about feeds; it needs no context data.
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is a feed?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\tAggregation is one of those areas of the application that makes heavy use of a Trigo concept: the Feed.\nThe idea behind the concept of a feed is that there are some actions that a user must perform repeatedly and\nthat involve a high number of parameters that must be specified by the user. Thanks to the concept of feed,\nthose actions can be specified once, saved, and can be reused thereafter by the simple click of a button.\n<br>\n<br>\nAggregation is one good application of that concept. Within the aggregation section, users can identify where\nexternal data is stored and in which format it is, and then specify to Trigo how to retrieve the data and how\nto populate a catalog with it. Hence, once all that information has been provided to Trigo, it can be saved\nin a feed and triggered thereafter either through a schedule or manually.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
out.write('\n');
out.write("\n\n");
out.write("\n");
			} catch (Throwable processError) {
				// Redirect to the static error page unless the stack trace may be shown
				String errorOutput = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
					Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
				// errorOutput defaults to a script that moves the top window to the static error
				// page; the inner catch swallows any failure so the finally always prints that
				// output.
				try {
					// AustinException is not logged here; any other Throwable is logged as an
					// error.
					if (!(processError instanceof AustinException)) {
						Logger.getLogger("jsp.footer").error("Not an AustinException", processError);
					}
					// Only when the exception_visible setting is exactly "true" and the user is
					// austin is the redirect replaced with the rendered stack trace.
					if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
						// Starts with room for 1000 characters and grows as the stack trace is
						// printed into it.
						CharArrayWriter traceBuffer = new CharArrayWriter(1000);
						PrintWriter traceWriter = new PrintWriter(traceBuffer);
						processError.printStackTrace(traceWriter);
						errorOutput = UtilBean.showError(ctx, traceBuffer.toString());
						traceWriter.close();
					}
				} catch (Throwable ignored) {
				} finally {
					out.println(errorOutput);
				}
			} finally {
				/*
				 * Cleanup the austin context
				 */
				try {
					// Cleanup, end of timing, a new transaction, the log dump and the commit run
					// in that order; a failure anywhere rolls back, and the inner finally cleans
					// up the database context again either way.
					ctx.getDBContext().cleanUp();
					ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();
					ctx.getDBContext().commit();
				} catch (Throwable cleanupError) {
					ctx.getDBContext().rollback();
					cleanupError.printStackTrace();
					Logger.getLogger("jsp.footer").error("Performance: rollback", cleanupError);
				} finally {
					ctx.getDBContext().cleanUp();
				}
				// Runs after the database cleanup whatever the outcome, pairing the registerJSP
				// call made before rendering.
				FuzaoThread.unregisterThread();
			}

			// Forward to the URL set during processing, appending its parameters
			if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
				// Builds the query string from the stored forward parameters in the map's
				// iteration order, e.g. {a=1, b=2} gives "?a=1&b=2" if iterated that way.
				StringBuffer forwardParams = new StringBuffer("");
				HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
				if (null != jspForwardParams && jspForwardParams.size() > 0) {
					int count = 0;
					for (Map.Entry entry : (Set<Map.Entry>) jspForwardParams.entrySet()) {
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();
						if (count == 0) {
							// The first pair starts with "?" and each later pair with "&".
							forwardParams.append("?" + key + "=" + value + "");
						}
						else {
							forwardParams.append("&" + key + "=" + value + "");
						}
						count++;
					}
				}
				// The UTF-8 bytes of the query are reread as ISO-8859-1, so each non-ASCII
				// character becomes one character per byte; é, two UTF-8 bytes, becomes two
				// characters.
				String forwardURL = ctx.getGUIContext().getJSPForwardURL() +
					new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
				// Clearing the stored URL stops the next request using this session context from
				// forwarding again.
				ctx.getGUIContext().setJSPForwardURL(null);
				// Buffered page output is discarded so only the forward target produces the
				// response.
				out.clear();
				pageContext.forward(forwardURL);
				return;
			}
out.write("\n");
out.write("\n");
out.write("\n");
} catch( Throwable t ) {
	// Clears buffered output, when there is a buffer, before the page context turns the Throwable
	// into an error response.
	if( out != null && out.getBufferSize() != 0 )
		out.clearBuffer();
	if( pageContext != null ) pageContext.handlePageException(t);
} finally {
	// Releases the page context on every path, including the early returns after a forward.
	if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
}
    }
}
