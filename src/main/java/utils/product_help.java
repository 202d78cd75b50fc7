/*
 * Renders a static help console page as HTML for each request, with one dynamic step: it looks up
 * or creates a session-scoped context bean under the key "ctx". _jspService obtains a page context
 * from the default JSP factory, writes markup through its buffered writer, and releases the
 * context in a finally block whether rendering succeeds or fails. A static flag gates the one-time
 * call to _jspx_init, which is empty here. Any throwable raised while rendering goes to the page
 * context's exception handling.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

/**
 * Servlet form of the page: the container calls _jspService once per request, and all instances
 * share the static init flag.
 */
public class product_help extends HttpJspBase {

    public product_help( ) {
    }

    /**
     * Becomes true once _jspx_init has run, so later requests skip the init block.
     */
    private static boolean _jspx_inited = false;
    static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/product_help.jsp#1 $";
    static final String cvsTagName="$Name$";

    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {}

    public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {
        javax.servlet.jsp.JspFactory factory = null;
        javax.servlet.jsp.PageContext context = null;

        javax.servlet.ServletConfig    config;
        javax.servlet.ServletContext   application;
        Object page = this;
        javax.servlet.http.HttpSession session = null;
        Object exception = null;
        javax.servlet.jsp.JspWriter out = null;
        // Holds tag handlers that must be released at the end of the request; this page never
        // pushes to it.
        java.util.Stack tagstack = new java.util.Stack();
        try {
        // The first check avoids taking the lock on every request. The second check, inside the
        // lock, ensures only one of several first-request threads runs _jspx_init.
        if( !_jspx_inited ) {
            synchronized( this ) {
		        if (!_jspx_inited) {
		            _jspx_init();
		            _jspx_inited = true;
		        }
            }
        }
        factory = javax.servlet.jsp.JspFactory.getDefaultFactory();
        // The content type is set before the page context creates its writer, so the writer uses
        // ISO-8859-1 for the output.
        response.setContentType("text/html;charset=ISO-8859-1");
        // The arguments are no error page URL, a session required, an 8192-byte buffer and
        // auto-flush on. Output beyond 8192 bytes is flushed to the client, after which the catch
        // block can clear only what is still buffered.
        context = factory.getPageContext(this, request, response, "",true,8192, true);
        application = context.getServletContext();
        config      = context.getServletConfig();
        session     = context.getSession();
        out         = context.getOut();

	// Emits a legal notice as an HTML comment ahead of the visible markup.
	out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");

    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n<!--i18n_begin by devuser, 2004-07-19 -->\n");
    {
      common.context.AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests in the same session from each
      // creating a bean and overwriting the other's.
      synchronized (session) {
        ctx = (common.context.AustinContext) context.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){ 
          try {
    	    // Creates the bean through the page's class loader by class name, the same way a
    	    // useBean action would.
    	    ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
    	    // The converted exception is not caught here; it reaches the outer Throwable handler
    	    // like any other rendering failure.
    	    throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
    	    throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          // Storing the bean in session scope lets later requests in the same session reuse it
          // instead of creating a new one.
          context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
    }
    out.write("\n<!--i18n_end                            -->\n <!--i18n_begin by devuser, 2004-07-17 -->\n ");
    out.write("\n <script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n <!--i18n_end                            -->\n");
    out.write("\n");
    out.write("\n\n");

// The new object is never kept, so only whatever its constructor does with the request has any
// effect.
new FuzaoRequest(request);

    out.write("\n\n");
    // Records the browser's clock, in milliseconds, when this script runs, for use by page
    // scripts.
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    // MM_goToURL takes its arguments in pairs of target and URL and sets each target's location in
    // turn. For example, the call ('parent','a.jsp') gives two arguments, so the loop runs once
    // with i=0.
    out.write("\n\n<html>\n<head>\n<title>Help Console</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n<script language=\"JavaScript\">\n<!--\nfunction MM_goToURL() { //v3.0\n  var i, args=MM_goToURL.arguments; document.MM_returnValue = false;\n  for (i=0; i<(args.length-1); i+=2) eval(args[i]+\".location='\"+args[i+1]+\"'\");\n}\n//-->\n</script>\n<body bgcolor=\"");
    // The body background colour is a fixed string printed into the attribute value.
    out.print( "#054F40" );
    // The only links that navigate are the ones that open buttons_list.jsp or icons_list.jsp in a
    // 500 by 550 popup placed at 100,100; the other links point to "#". The close image calls
    // window.close().
    out.write("\" topmargin=\"0\" leftmargin=\"0\">\n<basefont face='Arial, Helvetica, sans-serif'>\n\n<style>\nA { color:#b0d0ca; text-decoration:none }\nA:hover,A:active { color:#b0d0ca; text-decoration:underline}\n</style>\n<script src=\"/js/tools.js\"></script>\n<table width=\"400\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" height=\"350\">\n  <tr>\n    <td height=\"50\" width=\"150\" rowspan=2><img src=\"/images/newlook/trigo_helpscreen_logo.gif\" width=\"150\" height=\"50\"></td>\n    <td height=\"25\" bgcolor=\"ffffff\" width=\"250\"><a href=\"#\" onClick=\"window.close()\"><img src=\"/images/newlook/trigo_helpscreen_close.gif\" width=\"25\" height=\"25\" align=\"right\" border=\"0\"></a></td>\n  </tr>\n  <tr>\n    <td height=\"25\" width=\"250\"><img src=\"/images/newlook/trigo_helpscreen_text.gif\" width=\"250\" height=\"25\"></td>\n  </tr>\n  <tr>\n    <td height=\"300\" colspan=2>\n      <table width=\"100%\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr>\n         <td height=\"2\" colspan=4>&nbsp;</td>\n        </tr>\n        <tr>\n          <td height=\"60\" width=\"30\">&nbsp;</td>\n          <td height=\"60\" width=\"25\" valign=\"top\"><img src=\"/images/newlook/action_search_keyword_icon.gif\" width=\"26\" height=\"26\"></td>\n          <td height=\"60\" width=\"10\">&nbsp;</td>\n          <td height=\"60\" nowrap valign=\"center\">\n\n             <table width=\"100%\" height=\"25\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n              <tr>\n               <td valign=\"middle\" height=\"25\"><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\">Search by Keyword</a></font></b></td>\n               <td valign=\"middle\" height=\"25\">\n                  <input type=\"text\" name=\"textfield\" size=\"20\" maxlength=\"100\">&nbsp;&nbsp;<a href=\"#\"><img src=\"/images/newlook/trigo_helpscreen_go.gif\" width=\"20\" height=\"20\" border=\"0\" align=\"absmiddle\"></a></td>\n               <td valign=\"middle\" height=\"25\">&nbsp;</td>\n              </tr>\n              <tr>\n               <td valign=\"middle\" height=\"25\">&nbsp;</td>\n               <td colspan=2 valign=\"middle\" height=\"25\">\n                  <input type=\"checkbox\" name=\"casecheck\" value=\"false\">&nbsp;&nbsp;<font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#b0d0ca\">case sensitive</font></td>\n              </tr>\n             </table>\t\n\n          </td>\n        </tr>\n\t\t   <tr><td height=\"2\" colspan=4><hr></td>\n\n        </tr>\n        <tr>\n          <td width=\"30\">&nbsp;</td>\n          <td width=\"25\"><img src=\"/images/newlook/action_user_flows_icon.gif\" width=\"26\" height=\"26\"></td>\n          <td width=\"10\">&nbsp;</td>\n          <td><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\">Common\n            User Task Flows</a></font></b></td>\n        </tr>\n        <tr>\n          <td width=\"30\">&nbsp;</td>\n          <td width=\"25\"><a href=\"#\" onClick=\"window.open('/utils/buttons_list.jsp', '', 'scrollbars=yes width=500, height=550, left=100, top=100')\"><img src=\"/images/newlook/action_buttons_list_icon.gif\" width=\"26\" height=\"26\" border=\"0\"></a></td>\n          <td width=\"10\">&nbsp;</td>\n          <td><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\" onClick=\"window.open('/utils/buttons_list.jsp', '', 'scrollbars=yes width=500, height=550, left=100, top=100')\">Active Buttons List</a></font></b></td>\n        </tr>\n        <tr>\n          <td width=\"30\">&nbsp;</td>\n          <td width=\"25\"><a href=\"#\" onClick=\"window.open('/utils/icons_list.jsp', '', 'scrollbars=yes width=500, height=550, left=100, top=100')\"><img src=\"/images/newlook/action_icons_list_icon.gif\" width=\"26\" border=\"0\" height=\"26\"></a></td>\n          <td width=\"10\">&nbsp;</td>\n          <td><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\" onClick=\"window.open('/utils/icons_list.jsp', '', 'scrollbars=yes width=500, height=550, left=100, top=100')\">Icons List</a></font></b></td>\n        </tr>\n        <tr>\n          <td width=\"30\">&nbsp;</td>\n          <td width=\"25\"><img src=\"/images/newlook/action_release_notes_icon.gif\" width=\"26\" height=\"26\"></td>\n          <td width=\"10\">&nbsp;</td>\n          <td><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\">Release\n            Notes</a></font></b></td>\n        </tr>\n\n      </table>\n\n  \t</td>\n  </tr>\n\n</table>\n</body>\n</html>\n");
        } catch (java.lang.Throwable _jspx_ex) {
            // Discards any output still buffered so that error handling does not follow
            // half-written HTML. A zero buffer size means there is nothing to clear.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            // Hands the throwable to the page context, which reports it or rethrows it. If the
            // failure came before the context existed, the error is dropped and the method simply
            // returns.
            if (context != null) context.handlePageException(_jspx_ex);
            return;
        } finally {
            // Releases any tag handlers left on the stack. On this page the stack is always empty,
            // so the loop never runs.
            while( !tagstack.empty() )
                ((javax.servlet.jsp.tagext.Tag)tagstack.pop()).release();
			// The factory is null when the failure happened before it was obtained, and there is
			// then no context to release.
			if (factory != null) {
				factory.releasePageContext(context);
			}
        }
    }
}
