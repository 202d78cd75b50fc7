/*
 * Serves a script whose lastvisitedmodule function sets LAST_VISITED_JS to a message from the
 * session's AustinContext, and then assigns LASTVISITEDMODULE from a call to it. For each request
 * the code runs one-time init and opens a page context that requires a session. It then optionally
 * sets a Cache-Control header and gets or creates the session context under a lock. Last it writes
 * the script, and any failure clears the buffer and goes to the page context.
 */
package js.includefiles.js;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.util.Configuration;
import common.util.StringUtils;

import java.beans.Beans;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

@SuppressWarnings("all")
public class lastVisitedModule_js_include extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  public lastVisitedModule_js_include( ) {
  }
  /**
   * Static, so the first request through any instance sets it for all.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this; // synonym for this
 
    Stack _jspx_tags = new Stack(); ; // tags still to be released

    try {
      // The second test inside the lock keeps a racing request from running _jspx_init twice.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF8");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      // The output so far fits in the 8192-character buffer, so a header can still be set. A
      // max_js_timeout of 86400 gives "max-age=86400, must-revalidate", and "0" sends none.
      out.write("\n\n");

	// Max time to cache the JS functions in the file
		if (!Configuration.getValue("max_js_timeout", "0").equals("0")) 
			response.setHeader("Cache-Control","max-age="+Configuration.getValue("max_js_timeout", "0")+", must-revalidate");
		
      out.write('\n');

  AustinContext ctx = null;
  
  
  // Locking on the session keeps two requests of one session from both creating a context.
  synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){ 
      try {
        // The bean is created through this class's loader. A missing class is rethrown as
        // InstantiationException, and other errors become a ServletException.
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
      }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
  }

      out.write("\n\nfunction lastvisitedmodule()\n{\n  this.LAST_VISITED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_LAST_VISITED).toString()) );
      // The escaped message is closed with a quote, then the function returns and
      // LASTVISITEDMODULE is assigned.
      out.write("\";\n  return this;\n}\n\nvar  LASTVISITEDMODULE = lastvisitedmodule();\n\n");
    } catch (java.lang.Throwable t) {
      // Output written before the failure is cleared so that it is not sent.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_tags.empty()) 
        ((Tag) _jspx_tags.pop()).release();
      // This runs in finally, so the page context is released on every exit once the factory
      // exists.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
