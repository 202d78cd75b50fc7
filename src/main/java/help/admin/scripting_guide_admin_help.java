/*
 * Serves a help page that introduces the scripting guide and links to its downloadable formats,
 * using a per-session AustinContext. A request first gets or creates that context under the
 * session lock, and logs in from the trigo_login parameter if it is present. If the security
 * context is still not valid, the request forwards to the login page. Otherwise it registers the
 * thread, starts a perf timer, checks page privileges and writes the HTML. Errors become a
 * redirect script or stack trace, cleanup always dumps the perf log in its own transaction, and a
 * pending GUI forward is followed last.
 */
package help.admin;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.help.HelpTools;
import common.jspTools.UtilBean;
import common.logger.Logger;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.FuzaoThread;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

public class scripting_guide_admin_help extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{

	/**
	 * Every per-page lookup below (page URL, page id, the Austin-only flag) and the privilege
	 * checks key on this value, so changing it changes which page rules apply.
	 */
	static int subMenu = common.locale.ResourceList.HELP_SYSTEM_SCRIPTING;
    
	
	// ClearCase/CVS tags  
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/admin/scripting_guide_admin_help.jsp#1 $";
	static final String cvsTagName = "$Name$";


  /**
   * Set once after _jspx_init runs; it is checked again inside the lock so that concurrent first
   * requests run the init only once.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException
  {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
  {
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
      // Arguments are: no error page, session required, an 8192-byte buffer and autoflush; the
      // buffer lets out.clear() drop earlier output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- Example Corp. Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
// The no-cache headers must go out before the buffer flushes; they tell the browser and proxies to
// fetch the page fresh each time.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
// This replaces the ISO-8859-1 content type set above with the configured charset.
response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");

/*
* Create an AustinContext instance
*/

	// Attempt to locate AustinContext member ctx on the session
	// If not found, create a new AustinContext and add it as 
	// a session member
	AustinContext ctx = null;

	// The lock stops two concurrent requests in one session from each creating a context and one
	// overwriting the other's session attribute.
	synchronized(session)
	{
    	ctx = (common.context.AustinContext)  pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);

		if (ctx == null) 
		{
			try
			{
				// The bean is loaded by name through this class's loader; storing it in session
				// scope below lets later requests in the session reuse it.
				ctx = (common.context.AustinContext)  
					(java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext" ));
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new InstantiationException(cnfe.getMessage());
			}
			catch (Exception ex)
			{
				throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", ex);
			}
            pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);

		}
	}

      out.write("\n");

/*
* Do trigo login if necessary.
* The FuzaoRequest object created here is used in this page for setting
* context variables.
*/


                    
FuzaoRequest FuzaoReq = new FuzaoRequest(request);
           
                    
   


// trigoLogin stays null unless the parameter is given, so the context is initialized from the
// request only on an explicit login attempt.
String trigoLogin = common.util.StringUtils.checkString(FuzaoReq.getParameter("trigo_login"),null);
			// Process login from JSP if necessary
            if(trigoLogin != null)
                        ctx.initializeContextFromRequest(FuzaoReq);

/*
*  If not valid, set forward URL, then forward to the login page.
*/

			if (!((ISecurityAuthenticationHandler )(ctx.getSecurityContext())).isValid())
  			{
           	// The return URL is kept only for the secure-invoker page or a login attempt; for
           	// example, /x.jsp?trigo_login=1 gives fwdURL "/x.jsp?trigo_login=1", and any other
           	// case stores null.
           	String fwdURL = null;
				if (subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER || trigoLogin != null)
           		fwdURL = FuzaoReq.getRequestURI() + "?" + FuzaoReq.getQueryString();	

           	ctx.getGUIContext().setJSPForwardURL(fwdURL);

      out.write("\n");

                   	// Buffered output must be discarded before forwarding. The return comes before
                   	// thread registration, so no cleanup in the later finally is needed.
                   	out.clear();
                    pageContext.forward(common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
				return;
           }
  			
/*
* Log this script (for use in finally)
*/
try 
{
// Paired with unregisterThread in the outer finally, which runs however the page body ends.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));


/*
* Initialize performance benchmarker
*/

ctx.getPerfLog().reset();
// The label must match the one passed to end() in the finally block so that the timer is closed.
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));




/*
* Check if the user has privilege to access this page
*/

boolean noPrivilege = ((subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE)
							&& (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT)
							&& !((ISecurityAccessHandler )ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")));

/*
* These pages are exempt from the privilege check.
*/

noPrivilege = noPrivilege && ((subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
							&& (subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER)
							&& (subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
							&& (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT));

/***
* Austin-only pages are not available to non-Austin users
*/

boolean permissionProblem = (noPrivilege
								| ( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()));

// noPrivilege holds only when the user lacks the "<pageId>__view" action and subMenu is none of
// the exempt pages. permissionProblem adds Austin-only pages for users who are not Austin users. A
// page id that starts with "HELP_" (indexOf returns 0) keeps the context valid even then.
if (permissionProblem && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
{
	// Only the context flag changes; this page still goes on to render.
	ctx.setValid(false);
}
ctx.getGUIContext().setCurrentSubMenu(subMenu);


ctx.getCompanyId();


      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The title text comes from the localized message resource, so it follows the user's locale
      // through ctx.
      out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The search form posts to the help-search page URL that HelpTools builds for this context.
      out.print(HelpTools.getURL(ctx, common.locale.ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // The download links are relative, so they resolve against this page's own directory.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br><br>\n\nThe Scripting Engine in Trigo has been introduced to allow for very advanced\ncontent manipulations within Trigo that are not available through the Trigo\nUser Interface. Using the Scripting Engine, it is possible to perform extremely\nsophisticated data manipulations during aggregations and syndications, and\nwhenever pulling information to and from Trigo.\n\n<br><br>\n\nThe Scripting Guide is a detailed document that deals with all aspects of the\nScripting Engine and might be downloaded for viewing in these formats:\n\n<ul>\n<li><a href=Trigo_Scripting_Guide_PDF.pdf>PDF Scripting Guide [recommended]</a>\n<li><a href=Trigo_Scripting_Guide.doc>Word 2000 Document</a>\n<li><a href=Trigo_Scripting_Guide_Page_HTML.html>HTML Page</a>\n</ul>\n\n</td></tr></table>\n<br><br>\n\n");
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

}
catch(Throwable e)
{
	// This redirect script is the default error output; it is built before the inner try so it
	// survives any failure while logging or formatting.
	String outStr = "<script language=\"JavaScript\">\n"
					+ "top.document.location.href = \"" 
					+ common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
              		+ "</script>\n"; 
	try
	{
		// AustinException is not logged here; any other Throwable is logged with its stack trace.
		if(!(e instanceof AustinException)) 
			Logger.getLogger("jsp.footer").error("Not an AustinException", e);
		// A stack trace is shown only when the exception_visible setting is exactly "true" and the
		// user is an Austin user; the "" default leaves it off.
		if("true".equals((common.util.Configuration.getValue("exception_visible",""))))
        {
            if(ctx.isAustin())
            {
                // The trace is captured into an in-memory writer and rendered by showError, which
                // replaces the redirect script.
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter printStackOut = new PrintWriter(cw);
                e.printStackTrace(printStackOut);
                outStr = UtilBean.showError(ctx, cw.toString() );
                printStackOut.close();
            }
        }
	}
	catch(Throwable aa)
	{

	}
	finally
	{
		// Printed in finally so the client gets either the redirect or the trace even when logging
		// fails.
		out.println(outStr);
	}

}
finally
{
	/*
    * Dump performance info
    */

           try
           {
           
				// The page's DB state is cleaned up before the perf log is closed. The dump then
				// runs in a transaction of its own, which is committed, or rolled back on any
				// failure.
				ctx.getDBContext().cleanUp();                         
				
				ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));                         
				
                ctx.getDBContext().useTransaction();
        		ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
           }
           catch(Throwable ex)
           {
               ctx.getDBContext().rollback();
               ex.printStackTrace();
               Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
           }
		finally
		{
	           // cleanUp runs again whether the dump committed or rolled back, so no transaction
	           // stays open on the context.
	           ctx.getDBContext().cleanUp();
		}

		// Ends the registration made before the page body, after all DB cleanup.
		FuzaoThread.unregisterThread();

}
          
                               
// A forward URL may have been set in the GUI context while the page ran; if so, the page output is
// dropped and the request is forwarded there.
if(null != ctx && null != ctx.getGUIContext())
{
	
	if(ctx.getGUIContext().isJSPForwardSet())
	{
		// The counter i makes the first parameter start with "?" and the rest with "&". For
		// example, entries code=a,1 and code=b,2 give "?a=1&b=2", in HashMap iteration order, with
		// values appended as they are.
		StringBuffer queryString = new StringBuffer("");
		// Get the parameters to forward, get them from Hashmap
		// Form the query string
		java.util.HashMap jspFwdParams = ctx.getGUIContext().getJSPForwardParams();
		if(null != jspFwdParams && jspFwdParams.size() > 0)
		{
                       
			int i=0;
			java.util.Set fwdParams = jspFwdParams.entrySet();
			for( java.util.Iterator itr=fwdParams.iterator(); itr.hasNext();)
			{
				java.util.Map.Entry entry = (java.util.Map.Entry)itr.next();
				String code = (String)entry.getKey();
				String value = (String)entry.getValue();
				
				if(i == 0)				
					queryString.append("" + "?" + code + "=" + value + "");
				else
					queryString.append("" + "&" + code + "=" + value + "");
				i++;
			}
		}
                    			                    			                    			                    			
		// The query string is encoded to UTF-8 bytes and read back as ISO8859-1, one char per
		// byte; for example, "é" (bytes C3 A9) becomes the two chars "Ã©".
		String forwardToWhere = new StringBuffer()
							.append(ctx.getGUIContext().getJSPForwardURL())
							.append(new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1" ))
							.toString();

		// The stored URL is cleared so that the next request in this session does not forward
		// again.
		ctx.getGUIContext().setJSPForwardURL(null);

 			                    // Any page output already buffered is discarded so the forward can
 			                    // proceed; return skips the trailing writes.
 			                    out.clear();
			                    pageContext.forward(forwardToWhere);
		return;
	}
}
          

      out.write("\n");
      out.write("\n");
      out.write("\n");
      } catch( Throwable t ) {
        // The buffer is cleared only when the writer buffers; the Throwable then goes to the
        // container's page error handling.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        // The page context is released whether the page completed, forwarded or failed.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
