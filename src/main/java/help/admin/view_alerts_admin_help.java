/*
 * Serves a static help page about where alerts are viewed and set up, guarded by a session-scoped
 * AustinContext. Each request finds or creates that context in the session, reinitialises it from
 * the request when a trigo_login parameter is given, and forwards to the login page if
 * authentication is no longer valid. Otherwise it starts performance logging, checks view rights
 * for subMenu, and writes the HTML. If the body throws, it writes a script that sends the browser
 * to the static error page. A finally block then cleans the DB context and commits the performance
 * dump, and any forward URL left in the GUI context afterwards replaces the page output.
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class view_alerts_admin_help extends HttpJspBase {


    /**
     * Key for this page in every context lookup: page URL, page id, performance log label, access
     * checks and the current submenu.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_VIEW_ALERTS;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/admin/view_alerts_admin_help.jsp#1 $";
    static final String cvsTagName = "$Name$";

  /**
   * Set once by the double-checked block in _jspService, so _jspx_init runs at most once per
   * loaded class.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;

    // Any tags left on this stack are released in the outer finally.
    Stack _jspx_iState = new Stack();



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
      // Arguments: no error page, session required, 8192-byte buffer, autoflush on. The buffer
      // lets out.clear() and forward discard earlier output, as long as less than 8192 bytes have
      // been written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n--> \n\n");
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

 
    // The three headers stop browsers and proxies from caching the page. They still apply because
    // the output above is only buffered, not yet committed.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control", "no-cache");


      out.write("\n\n");
      out.write("\n\n");

  // Replaces the content type set earlier with the configured charset. This works only because
  // nothing has been committed yet.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

		AustinContext ctx = null;
		// Locking the session means two concurrent requests in one session cannot each create and
		// store a separate context.
		synchronized (session) {
		  ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		  if (ctx == null) {
		    try {
			ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
		    } catch (ClassNotFoundException exc) {
			throw new InstantiationException(exc.getMessage());
		    } catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
		    }
		    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		  }
		}

      out.write("\n");


FuzaoRequest rq = new FuzaoRequest( request); 

String currentPageURL = null;

	// trigoLogin is non-null only when checkString yields a value for the parameter. Only then is
	// the context reloaded from this request.
	String trigoLogin = StringUtils.checkString(rq.getParameter( "trigo_login"), null);
	if( null != trigoLogin)
		ctx.initializeContextFromRequest( rq);

		ISecurityAuthenticationHandler auth = (ISecurityAuthenticationHandler) ctx.getSecurityContext();
		// currentPageURL stays null unless subMenu is the secure invoker page or trigo_login was
		// sent. In that case it is URI plus "?" plus query string, so login can return here.
		if( auth.isValid() == false) {
		 	// Authentication information is no longer valid. Forward to login screen.
			//
			// set the current page in case the user successfully logs in
			// and we need to get back to this screen
			currentPageURL = (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && ( null == trigoLogin)) ? null : ( rq.getRequestURI() + "?" + rq.getQueryString() );

	  		//set the url that we should forward to after we log on
	  		ctx.getGUIContext().setJSPForwardURL( currentPageURL);
			String loginURL = Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN);
			
      out.write('\n');

  			// Drops the buffered markup so the forwarded login page starts with an empty response.
  			out.clear();

			pageContext.forward(loginURL + "" );

		} else {

  try {  // catch any exceptions in the JSP body
  
	//set the start time for perf logging
	FuzaoThread.registerJSP( ctx.getPageURL( subMenu));
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin( "Page::" + ctx.getPageURL( subMenu));

	// True only when the page is none of the exempt pages and the security context denies the
	// action named page id plus "__view". For example, id "X" checks action "X__view".
	boolean insufficientPrivilege = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
					&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)  
    					&& ( ! ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view" ) ) )
    					&& (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
					&& (subMenu != ResourceList.PAGE_OBJ_RENDERER)
					&& (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
					&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
	);

	// Pages flagged Austin-only are refused when ctx.isAustin() is false.
	boolean insufficientAustinAccess = ((ctx.getPageAustinOnlyFlag( subMenu)) && (!ctx.isAustin()));

	// indexOf returns 0 only for ids that start with "HELP_", so help pages never invalidate the
	// context even when access is lacking. The page body below is written in either case.
	if ((insufficientPrivilege || insufficientAustinAccess) && (ctx.getPageId(subMenu).indexOf( "HELP_") != 0)) {
		// No access rights: set the context to an invalid state (isValid)
		ctx.setValid( false);
	}	
	
	// Records this page as the current submenu in the GUI context.
	ctx.getGUIContext().setCurrentSubMenu( subMenu);
	ctx.getCompanyId();
	
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // Page header; the title text comes from the GENERAL_INFO_HELP_INTRO resource message for
      // the context.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
     out.print(ctx.getMessage( ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
     out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // Static help text answering the alerts question.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I view how alerts have been setup?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Alerts | Alert Console</b>.\n<br>\n<br>\nThe Alert Console is the area where all alerts are managed in Catalogix. From this\n    screen, it is possible to subscribe to alerts and browse through alerts\nthat have been triggered. It is also where alerts can be configured and users\ncan be associated to specific alerts.\n<br>\n<br>\nThe Alert Console is broken down into multiple sections that correspond to the\nvarious functional areas of the application. The sections also match the\ndifferent alerts available in the toolbar at the left of the screen.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
    } catch (Throwable e) {
     	// Default error output: a script that moves the top window to the static error page.
     	String script = "<script language=\"JavaScript\">\n"
    	+ "top.document.location.href = \""
    	+ Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
    	+ "\"\n"
    	+ "</script>\n";
     	try {
			// AustinExceptions are not logged here; any other Throwable is logged to jsp.footer.
			if (!(e instanceof AustinException))
				Logger.getLogger("jsp.footer").error("Not an AustinException", e);
			// The stack trace is shown only when the exception_visible setting is exactly "true"
			// and ctx.isAustin() holds. Then the showError output replaces the redirect script.
			if (("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())) {
				CharArrayWriter traceBuffer = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(traceBuffer);
				e.printStackTrace(pw);
				script = UtilBean.showError(ctx, traceBuffer.toString());
				pw.close();
			}
     	} catch (Throwable t) {
     	} finally {
			// Printed from finally, so the redirect script is still written if building the trace
			// fails; that failure is swallowed above.
			out.println(script);
     	}		
  	} finally {
		// Order matters. Cleanup runs first, the timer is closed, then the performance dump runs
		// inside a transaction that is committed. Any failure rolls back, and cleanUp runs again
		// in the inner finally.
		try {
			// clean up the DB context, then log performance and flush DB changes
			ctx.getDBContext().cleanUp();

	  		//call the end function
			ctx.getPerfLog().end( "Page::" + ctx.getPageURL( subMenu));
			// output the results
	  		ctx.getDBContext().useTransaction();
	  		ctx.getPerfLog().dump();
	  		ctx.getDBContext().commit();	
		} catch( Throwable t) {
			ctx.getDBContext().rollback();
			t.printStackTrace();	
			Logger.getLogger("jsp.footer").error("Performance: rollback", t);
		} finally {
	 			ctx.getDBContext().cleanUp();
		}
	  	// cleanup FuzaoThread info
		FuzaoThread.unregisterThread();
	}

  	// A forward requested during rendering wins over the page: the buffered HTML is discarded
  	// below.
  	if( (null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()))
	{
		// set URL based on forward URL and its parameter
		String redirectURL = ctx.getGUIContext().getJSPForwardURL();
		String params = "";
		StringBuffer sbParam = new StringBuffer( "");
		HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
		// Builds the query string from the map. For example, {a=1, b=2} gives "?a=1&b=2", but the
		// key order follows HashMap iteration. Keys and values are appended as they are.
		if( (null != jspForwardParams) && (jspForwardParams.size() > 0))
		{
			// construct new url string thru StringBuffer
			Set set = jspForwardParams.entrySet();
			Iterator itr = set.iterator();
			int loopIndex = 0;
			while( itr.hasNext())
			{
				Map.Entry me = (Map.Entry)itr.next();
				String key = (String)me.getKey();
				String value = (String)me.getValue();
				if( loopIndex == 0)
					sbParam.append( "?" + key + "=" + value + "");
				else
					sbParam.append( "&" + key + "=" + value + "");

				loopIndex++;
			}

		}
		// The UTF-8 bytes are reread as ISO8859-1, one char per byte. For example, "é" (2 bytes)
		// becomes two chars, so the forward carries the raw UTF-8 bytes.
		byte[] b = (sbParam.toString()).getBytes( "UTF-8");
		params = new String( b, "ISO8859-1");
	
		redirectURL += params;


		// reset forward url and forward params
		ctx.getGUIContext().setJSPForwardURL( null);
	
		// Only the forward URL is reset above; the params map is left unchanged.
		out.clear();
      	pageContext.forward(redirectURL + "" );
      	// Returning skips the trailing output, which a forward would not allow anyway.
      	return;
	}

      out.write("\n");
      out.write("\n");
      out.write("\n");

	} //If-Else

    } catch (Throwable t) {
	// Clears any unflushed output so handlePageException starts from an empty buffer.
	out = _jspx_out;
	if (out != null && out.getBufferSize() != 0)
	  out.clearBuffer();
	if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iState.empty()) ((Tag) _jspx_iState.pop()).release();
      // Hands the page context back to the factory on every path, including forwards and errors.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
