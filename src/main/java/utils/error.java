/*
 * Renders the server error page as UTF-8 HTML: a banner, five localized messages and a link back
 * to the login page. Each request gets a page context from the default JSP factory, which supplies
 * the session and the writer. The messages come from a context bean kept in the session under
 * "ctx", which is created on the first request of a session. Any throwable clears the buffered
 * output and goes to the page context's exception handling, and the finally block hands the page
 * context back to the factory.
 */
package utils;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

public class error extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
  /**
   * Static, so the one-time init below runs once for the class rather than once per instance; it
   * is set only after _jspx_init returns.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    java.lang.Object page = this;
    java.util.Stack _jspx_tags = new java.util.Stack();
    try {
      // Checked once outside the lock so later requests skip synchronization, and again inside so
      // two simultaneous first requests cannot both run _jspx_init.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // Asks for a session, an 8192-character buffer and auto-flush; requesting a session is what
      // lets getSession() below return a session for the synchronized block to lock on.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
        out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        common.appsvr.current.context.FuzaoRequest  austinRequest_1 = null;
        austinRequest_1 = new common.appsvr.current.context.FuzaoRequest(request);
        out.write("\n\n<html>\n<head>\n<title>WebSphere Product Center Server Error Page</title>\n<link rel=stylesheet href=\"/css/pa.css\" type=\"text/css\">\n<!--i18n_begin by devuser1, 2004-07-19 -->\n");
      // Look up the session-scoped context bean, creating it on first use
      common.context.AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests of one session from each creating and
      // storing a bean; the second one finds the attribute the first one stored.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // Beans.instantiate loads the class through this page's class loader and calls its
            // no-argument constructor, or reads a serialized instance if one exists.
            ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            // A missing class becomes java.lang.InstantiationException; like the ServletException
            // below, it leaves the try and reaches the Throwable handler at the end.
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " +  "common.context.AustinContext", exc);
          }
          // Stored only after creation succeeds, so a failure leaves no attribute and the next
          // request of the session tries again.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
        out.write("\n<!--i18n_end                            -->\n<!-- i18n_begin by devuser2, 2004-07-17 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\" ></script>\n<!-- i18n_end  -->\n\n<script src=\"/js/tools.js\"></script>\n\n</head>\n\n<body bgcolor=\"#c4c4c4\" text=\"#000000\" marginwidth=0 marginheight=0 leftmargin=0 topmargin=0>\n<table width=100% border=0 cellspacing=0 cellpadding=0>\n  <tr>\n    <td height=18 valign=top> \n\t\t<table width=\"100%\" height=\"30\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t  <tr>\n\t\t     <td width=\"160\" bgcolor=\"#000000\"><img src=\"../images/menu/banner_logo.gif\" width=\"160\" height=\"30\"></td>\n\t\t     <td width=\"100%\" bgcolor=\"#000000\">&nbsp;</td>\n\t\t     <td width=\"665\" bgcolor=\"#000000\"><img src=\"../images/menu/banner_graphic.gif\" width=\"665\" height=\"30\"></td>\n\t\t  </tr>\n\t\t</table>\n    </td>\n  </tr>\n  <tr><td height=1 bgcolor=#000000></td></tr>\n  <tr><td height=1 bgcolor=#ffffff></td></tr>\n  <tr><td height=1 bgcolor=#000000></td></tr>\n  <tr>\n\t<td>\n      <table width=\"100%\" border=0 cellspacing=0 cellpadding=10 bgcolor=\"e4e4e4\">\n        <tr> \n          <td width=\"100%\"> \n            <p>&nbsp;</p>\n            <p><img src=\"/images/newlook/server_error.gif\" border=0 width=\"28\" height=\"28\" align=\"absmiddle\"><font size=\"4\"><b>&nbsp; \n              ");
        // Each message is looked up by a ResourceList key through the session bean; println adds a
        // newline inside the HTML, which the browser treats as whitespace.
        out.println(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SERVER_ERROR_OCCURRED).toString());
        out.write("</b></font> <br>\n            </p>\n            <p>\n            <font size=\"2\"><b>");
        out.println(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SERVER_UNABLE_COMPLETE).toString());
        out.write("</b> \n            <p>");
        out.println(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_WEBSPHERE_PRODUCT_CENTER_SUPPORT).toString());
        out.write("<br>\n              ");
        out.println(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_REMEMBER_MENTION_FUNCTIONALITY).toString());
        out.write("<br>\n            </p>\n            </font> \n            <p><font size=\"2\"><a href=\"/utils/enterLogin.jsp\"><b>");
        out.println(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_WEBSPHERE_PRODUCT_CENTER_MAIN_PAGE).toString());
        out.write("</b></a></font></p>\n            <p>&nbsp;</p>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n  <tr> \n\t<td bgcolor='000000' height='1'><img src=\"/images/newlook/spacer.gif\" border=0 width=\"1\" height=\"1\"></td>\n  </tr>\n</table>\n</body>\n</html>\n");
    } catch (Throwable t) {
      // Discards output still in the buffer so the error handling starts from an empty response; a
      // buffer size of 0 means there is nothing to clear.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // Passes the throwable to the page context's error handling, then returns without writing
      // anything more.
      if (pageContext != null) pageContext.handlePageException(t);
      return;
    } finally {
      while (! _jspx_tags.empty()) {
        javax.servlet.jsp.tagext.Tag tag = (javax.servlet.jsp.tagext.Tag) _jspx_tags.pop();
        tag.release();
      }
      // Runs only when the factory was obtained, returning the page context to it whether the page
      // finished or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
