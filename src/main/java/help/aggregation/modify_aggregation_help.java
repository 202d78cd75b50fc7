/*
 * Serves a fixed help page answering how to modify an existing aggregation feed, wrapped in the
 * session, security and logging steps the page shares with the rest of the application. A request
 * first gets or creates the session's AustinContext, optionally rebuilds it from a login
 * parameter, and forwards to the login page when authentication is not valid. Authenticated
 * requests register the thread, start a performance timer, check view privileges, then write a
 * help header and the answer text. Errors become a script that redirects to an error page, the
 * database context is cleaned up and performance data committed, and a forward queued in the GUI
 * context is carried out last.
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

public class modify_aggregation_help extends HttpJspBase {
        /**
         * Resource id of this page; it drives the page URL, page id, privilege check, Austin-only
         * flag and current sub-menu below, so changing it changes which access rules apply.
         */
        static int subMenu = ResourceList.HELP_SYSTEM_FEED_MODIFY;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/modify_aggregation_help.jsp#1 $";
    static final String cvsTagName = "$Name$";

    public modify_aggregation_help( ) {
    }

    /**
     * Static flag tested both before and inside the lock so concurrent first requests do not both
     * run _jspx_init.
     */
    private static boolean _jspx_inited;

    public final void _jspx_init()
        throws JspException
    {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession     session        = null;
        JspWriter out = null;
        Stack tagStack = new Stack();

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
            // Output is buffered at 8192 bytes with a session, so the out.clear calls before each
            // forward can still drop text written so far while nothing has been flushed.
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
 
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
// Replaces the ISO-8859-1 type set above with the charset from Const.CHARSET_VALUE.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");
 
    AustinContext ctx = null;
    // Locking on the session stops two concurrent requests of one session from each creating and
    // storing their own context.
    synchronized(session) {
      if ( ( ctx = (AustinContext)pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE ) ) == null ) {
        try {
          ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        }
        catch (java.lang.ClassNotFoundException exc) {
          // The class-not-found case is rethrown as InstantiationException, which reaches the
          // outer catch and handlePageException.
          throw new java.lang.InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }

out.write("\n");

	FuzaoRequest fuzaoRequest = new FuzaoRequest( request );
	String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
	// A trigo_login parameter means the request carries login data, so the context is rebuilt from
	// it before the validity check.
	if (null != trigo_login) {
		ctx.initializeContextFromRequest(fuzaoRequest);
	}
	if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        String back = null;

		// A return URL is kept only for the secure-invoker page or a login request; otherwise null
		// is stored, clearing any earlier one. Example: URI /a.jsp with query x=1 gives
		// /a.jsp?x=1.
		if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
			back = new StringBuffer().append( fuzaoRequest.getRequestURI() ).append( "?" ).append( fuzaoRequest.getQueryString() ).toString();
		ctx.getGUIContext().setJSPForwardURL(back);
		out.write("\n");
 
    	// Buffered output is discarded so the forwarded login page starts with an empty response.
    	out.clear();
    	pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());

	}
	else {
	  try {
		FuzaoThread.registerJSP(ctx.getPageURL(modify_aggregation_help.subMenu));
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(modify_aggregation_help.subMenu)).toString());

    	// True only when the page is neither the no-privilege nor the sign-out page, the user
    	// lacks the action named by the page id plus "__view", and the page is not one of the four
    	// exempt pages.
    	boolean noPrivileges =  ((modify_aggregation_help.subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
    				   modify_aggregation_help.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
    		 !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(modify_aggregation_help.subMenu)).append("__view").toString()))) &&

    		!(modify_aggregation_help.subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
    		modify_aggregation_help.subMenu == ResourceList.PAGE_OBJ_RENDERER ||
    		modify_aggregation_help.subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
    		modify_aggregation_help.subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);

    // Blocks pages flagged Austin-only for contexts where isAustin is false.
    boolean austinOnlyPage = (ctx.getPageAustinOnlyFlag(modify_aggregation_help.subMenu) &&
    		!ctx.isAustin());

    // Pages whose id starts with HELP_ are never invalidated: for "HELP_X" indexOf returns 0 and
    // the test fails, while "ADM_HELP_X" returns 4 and the context is marked invalid. Rendering
    // still continues for this request.
    if ((noPrivileges || austinOnlyPage) && ctx.getPageId(modify_aggregation_help.subMenu).indexOf("HELP_") != 0)
    	ctx.setValid(false);


	 // Records this page as the current sub-menu in the GUI context.
	 ctx.getGUIContext().setCurrentSubMenu(modify_aggregation_help.subMenu);
	 ctx.getCompanyId();
out.write("\n\n");
 
/* Generic header for all JSP */ 
out.write("\n");
out.write("\n");
// Shared help header; its title comes from the GENERAL_INFO_HELP_INTRO message and the search form
// sits inside an HTML comment.
out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
// The page's own question and answer text.
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How can I modify an existing aggregation feed?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nAny component of a feed can be modified by clicking on the appropriate part of the feed on the console.\nFeed components can also be modified using the Create/Edit section of the Aggregation Module.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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



	} catch( Throwable t ) {
		// Default error output sends the top window to the static error page, so a failure inside
		// a frame replaces the whole window.
		String exception_script = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
		try {
			if( ! ( t instanceof AustinException ) ) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", t);
			}
			// The stack trace is shown instead only when the exception_visible setting is exactly
			// "true" and the context is Austin; the setting defaults to "" when absent.
			if( "true".equals( Configuration.getValue( "exception_visible", "" ) ) && ctx.isAustin() ) {
		  		final CharArrayWriter s = new CharArrayWriter(1000);
		  		final PrintWriter p = new PrintWriter(s);
				t.printStackTrace(p);
				final String stack = s.toString();
				exception_script = UtilBean.showError( ctx, stack );
				p.close();
	  			}
	  		} catch( Throwable t2 ) {}
		finally {
	  		// Printed in every case, because the inner catch swallows failures from logging or
	  		// building the trace.
	  		out.println( exception_script );
	  	}
	} finally {
		try {
            // Cleans up page work first, then writes the performance data in its own transaction;
            // a failure rolls back and logs, and the inner finally cleans up again either way.
            ctx.getDBContext().cleanUp();
		    ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(modify_aggregation_help.subMenu)).toString());
		    // commit the performance data
			    ctx.getDBContext().useTransaction();
              ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		} catch( Throwable tFinalize ) {
			ctx.getDBContext().rollback();
			tFinalize.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", tFinalize);
		} finally {
		    ctx.getDBContext().cleanUp();
		}
		// Pairs with registerJSP and runs after success or error.
		FuzaoThread.unregisterThread();
	}

	// A forward URL queued in the GUI context, such as the login return URL, is followed here
	// after cleanup.
	if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
		StringBuffer paramsToAppend = new StringBuffer("");
		HashMap params = ctx.getGUIContext().getJSPForwardParams();
		if (null != params && params.size() > 0) {
		  	boolean firstIteration = true;
 			Iterator iter = params.entrySet().iterator();
 			while (iter.hasNext()) {
 		  		Map.Entry entry = (Map.Entry) iter.next();
 				String key = (String) entry.getKey();
			    String val = (String) entry.getValue();
			    if (firstIteration) {
					firstIteration = false;
		  		  // Parameters are joined as ?k1=v1&k2=v2 in HashMap iteration order, which is
		  		  // unspecified, so their order may vary.
		  		  paramsToAppend.append(new StringBuffer().append("?").append(key).append("=").append(val).append("").toString());
				}
			    else {
 		  		  paramsToAppend.append(new StringBuffer().append("&").append(key).append("=").append(val).append("").toString());
				}
  			}
 		}
		// Parameter text is turned into UTF-8 bytes read back as ISO-8859-1, so each byte becomes
		// one char; for example "é" (C3 A9) becomes two chars that the container writes out as the
		// original UTF-8 bytes.
		final String forwardTo = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(paramsToAppend.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
		// Clearing the URL before forwarding keeps a later request on this session from repeating
		// the forward.
		ctx.getGUIContext().setJSPForwardURL(null);
		out.clear();
    	pageContext.forward(forwardTo);
    	return;

	}

out.write("\n");
out.write("\n");
out.write("\n");
 }

        } catch (Throwable t) {
            // Drops partial page output so the error handling starts from an empty buffer.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!tagStack.empty()) ((Tag) tagStack.pop()).release();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
