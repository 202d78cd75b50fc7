/*
 * Serves one fixed help page that explains how to modify an existing aggregation feed. Each
 * request gets a page context, turns off caching, and fetches or creates a session-wide
 * AustinContext under the session lock. That context then drives the login check, access marking,
 * performance logging and database cleanup. An invalid security context forwards to the login page
 * and stops; otherwise the header and help text are written, and any failure is replaced by a
 * script that sends the top window to the static error page. After the body, a forward URL left on
 * the GUI context is rebuilt with its parameters and followed.
 */
package help;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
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

public class console_syndication_help extends HttpJspBase {

    /**
     * Single page id used for the URL lookup, the page-id lookup, the access exceptions and the
     * current sub-menu; every access rule below compares against this value.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_CAT_ITEM_SEL_DYNAMIC;
	static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/console_syndication_help.jsp#1 $";
	static final String cvsTagName="$Name$";

    public console_syndication_help( ) {
    }

    /**
     * Set on the first request under a lock on this servlet, so the init call runs only once.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response) 
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Stack _jspx_push = new Stack();

        try {
            // The outer test avoids locking after the first request; the inner test stops two
            // threads that both saw false from both running init.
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
            // Page context with session participation, an 8192-char buffer and autoflush. The
            // buffer is what lets the later out.clear() calls discard written text before a
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
 
    // These three headers together ask browsers and proxies not to cache the page, so login or
    // permission changes show on the next load.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
 // Replaces the ISO-8859-1 content type set earlier with the charset from Const.CHARSET_VALUE.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
 
		AustinContext  ctx = null;
                // Locking on the session makes lookup-and-create one step, so two concurrent
                // requests in the same session share one context instead of each storing its own.
                synchronized( session){
                 ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                  if (ctx == null) {
		   try {
                           // A missing class becomes an InstantiationException and any other
                           // failure a ServletException; the outer catch hands both to
                           // handlePageException.
                           ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext"); 
                    } catch (ClassNotFoundException exc) {
                                throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                  pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                 }
 }
            out.write("\n");
 
	FuzaoRequest fRequest=new FuzaoRequest(request);
	// fTrigoLogin stays null unless checkString returns a value for trigo_login. When it is
	// present, the context is rebuilt from this request before the validity test, so login data in
	// the request can make the context valid.
	String 	fTrigoLogin=StringUtils.checkString(fRequest.getParameter("trigo_login"), null);
	if(null!=fTrigoLogin)
		ctx.initializeContextFromRequest(fRequest );
	if( !(( ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
		String forwardURL=null;
               // Keeps URI plus query so the login page can come back here, e.g. /help/p.jsp and
               // trigo_login=x give /help/p.jsp?trigo_login=x. Otherwise the null stored below
               // clears any earlier forward URL.
               if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER)||(null!=fTrigoLogin))
                     forwardURL = (new StringBuffer().append(fRequest.getRequestURI()).append("?").append(fRequest.getQueryString()).toString());
                ctx.getGUIContext().setJSPForwardURL(forwardURL);
            out.write("\n");
 // Clearing drops the buffered markup so the login page starts from an empty body. The return
 // leaves before the try below, so its performance, database and thread cleanup is not run on this
 // path.
 out.clear(); pageContext.forward(Tools.getURL(ctx, 
	 ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	 return;
	}   
	/************************ Access Control *****************************************************/
	try{
		// Paired with unregisterThread in the finally below, which runs on every exit from this
		// try.
		FuzaoThread.registerJSP(ctx.getPageURL( subMenu));
		// The reset and begin label "Page::" plus the page URL must match the label passed to end
		// in the finally block.
		ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::"+ctx.getPageURL( subMenu));

		// check the access permission
		boolean accessDenied = !(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
			subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
			((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")));
		// The listed pages are never denied, even without view permission.
		accessDenied = accessDenied && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
			subMenu != ResourceList.PAGE_OBJ_RENDERER &&
			subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
			subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
		// check the Austin only flag
		boolean austinOnlyPage = ctx.getPageAustinOnlyFlag( subMenu) && !ctx.isAustin();
	
		// deny access if necessary
		if ((accessDenied || austinOnlyPage) &&	(ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
			ctx.setValid( false);

		}

		// Records this page as the current sub-menu; the company id result is discarded.
		ctx.getGUIContext().setCurrentSubMenu( subMenu);
 		ctx.getCompanyId();
 

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            // search_text upper-cases the keyword and submits only when it is non-empty, otherwise
            // it shows an alert.
            out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
         // The header title comes from the localized message GENERAL_INFO_HELP_INTRO.
         out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
            out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
         out.print(common.help.HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
            out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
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

	}catch( Throwable curException){
		String redirect="<script language=\"JavaScript\">\n"+
			"top.document.location.href = \"" +
			Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
		        "\"\n"+
			"</script>\n";
		try{
			// Only failures that are not AustinException are logged, under the jsp.footer logger.
			if( !(curException instanceof common.error.AustinException))
				common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException",curException );
			// The stack trace replaces the redirect only when the exception_visible setting is
			// "true" and ctx.isAustin() holds. The 1000-char writer size is only a starting
			// capacity.
			if( "true".equals(common.util.Configuration.getValue("exception_visible", "")) && 
				ctx.isAustin()) {
				CharArrayWriter s = new CharArrayWriter( 1000 );
				PrintWriter pw = new java.io.PrintWriter( s );
				curException.printStackTrace(pw );
				redirect=common.jspTools.UtilBean.showError( ctx, s.toString());
				pw.close(); 
			}
		}catch( Throwable t ){
		}finally{
			out.println( redirect);
		}
	}finally{
		// Cleanup, timer end, transaction start, log dump, then commit. The dump runs after
		// useTransaction and before commit, so anything it writes through the DB context falls
		// inside that transaction. Any failure rolls back and is logged, and cleanUp runs again in
		// every case.
		try{
			ctx.getDBContext().cleanUp();
ctx.getPerfLog().end("Page::"+ctx.getPageURL( subMenu));
 ctx.getDBContext().useTransaction();
 	ctx.getPerfLog().dump();
	ctx.getDBContext().commit();
		}catch( Throwable t ){
			ctx.getDBContext().rollback();
 t.printStackTrace();
 Logger.getLogger("jsp.footer").error( "Performance: rollback",t );
		}finally{ ctx.getDBContext().cleanUp();
		}
		FuzaoThread.unregisterThread();
	}

 // A forward URL set on the GUI context is followed after the body is built. Parameters are joined
 // with "?" before the first and "&" before the rest, so {a=1, b=2} gives "?a=1&b=2" in HashMap
 // iteration order, which is unspecified.
 if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet() ){
                    String param = "";
		  HashMap map = ctx.getGUIContext().getJSPForwardParams();
                  if ( (null != map) && (map.size()>0)) {
                      String key,val;
                      StringBuffer params = new StringBuffer();
			int counter=0;
                      for (java.util.Iterator iterat = map.entrySet().iterator(); iterat.hasNext()==true; ) {
                       java.util.Map.Entry entry = (java.util.Map.Entry)iterat.next();
                        key = (String)entry.getKey();
                        val = (String)entry.getValue();
				if(counter==0){
                       			params.append( new StringBuffer().append("?").
  					append(key).append("=").append(val).append("").toString());
				}else{
					params.append( new StringBuffer().append("&").
					append(key).append("=").append(val).append("").toString());
				}
				counter++;
                      }
                      param = params.toString();
                   }
                   // The UTF-8 bytes are read back as ISO-8859-1 characters, so a non-ASCII
                   // character becomes one character per byte; "é" becomes the two characters
                   // "Ã©".
                   String url = (new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(param.getBytes("UTF-8"),"ISO8859-1")).toString());
                   // Clearing the URL before forwarding stops it from being followed again on a
                   // later request in this session.
                   ctx.getGUIContext().setJSPForwardURL(null);
 out.clear(); pageContext.forward(url ); 
 return;
  } 
            out.write("\n");
            out.write("\n");
            out.write("\n");

        } catch (Throwable t) {
            // Buffered output is dropped only when the buffer size is nonzero; handlePageException
            // then handles the failure.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_push.empty())
                ((Tag) _jspx_push.pop()).release();
            // Returns the page context to the factory on every exit, including the early returns
            // after a forward.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
