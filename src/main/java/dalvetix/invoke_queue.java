/*
 * Writes a fixed HTML comment block, then hands the request, response and writer to
 * HTTPUtils.handleIncomingHTTPMessage, which produces the rest of the response. Initialization and
 * error handling follow the usual pattern: a once-only init guarded by a static flag, the buffer
 * cleared on failure, and the page context released at the end.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.HTTPUtils;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class invoke_queue extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  public invoke_queue( ) {
  }

  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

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
    java.util.Stack _jspx_iStack = new java.util.Stack();


    try {
      // The flag is rechecked under the lock, so _jspx_init runs at most once across concurrent
      // requests.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // This is the default content type; the handler receives the response and may write its own
      // headers.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
      out.write("\n\n");

// All message handling happens in this call, and anything it throws reaches the catch below.
HTTPUtils.handleIncomingHTTPMessage(request, response, out);

      out.write("\n");
    } catch (Throwable t) {
      // Partly buffered output is dropped so that the error page replaces it.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iStack.empty())
        ((Tag) _jspx_iStack.pop()).release();
      // The page context is released even when handling fails.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
