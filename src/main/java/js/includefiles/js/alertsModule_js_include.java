/*
 * Serves a JavaScript snippet whose alertsmodule() function sets three messages (alerts, loading,
 * refresh) on the object it returns, and the script assigns that result to the global
 * ALERTSMODULE. The message text comes from an AustinContext bean kept in the session under "ctx",
 * which is created here if the session lacks one. A configured max_js_timeout other than "0"
 * becomes a Cache-Control max-age.
 */
package js.includefiles.js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.locale.ResourceList;
import common.util.Configuration;
import common.util.StringUtils;

import java.io.IOException;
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

/**
 * Methods that render the alerts-module message script for each request.
 */
public class alertsModule_js_include extends HttpJspBase {

  /* ----- Attribute ----- */
  private static boolean _jspx_inited = false;

  /* ----- Function: _jspx_init-----*/
  public final void _jspx_init() throws JspException {
  }

  /**
   * Writes blank lines and builds the optional cache header, the session ctx bean and the script,
   * in that order. Output stays in the page context's buffer until it flushes or the context is
   * released.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    Stack<Tag> functionCallerStack = new Stack<Tag>();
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
      response.setContentType("text/html;charset=UTF8");
      // The arguments give no error page, require a session, set an 8192-byte buffer and turn
      // autoflush on, so session below is never null for the lock.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n");

// update cache
      if (!Configuration.getValue("max_js_timeout", "0").equals("0")) {
        response.setHeader("Cache-Control",
            "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
      }
      out.write("\n");

      common.context.AustinContext ctx = null;
      boolean isNewBean = false;
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          isNewBean = true;
          try {
            ctx = (common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
              // Both creation failures are thrown inside the outer try, so they end in the
              // catch-Throwable block rather than leaving the method directly.
              throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          // The new bean is stored only after it is built successfully, so later requests in the
          // same session reuse it rather than creating another.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }

      out.write("\n\nfunction alertsmodule()\n{\n  this.ALERTS_JS = \"");
      // Each value is looked up in ctx by its ResourceList key and escaped with
      // StringUtils.escapeForJS before being written inside the quoted literal.
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ALERTS).toString()));
      out.write("\";\n  this.LOADING_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_LOADING).toString()));
      out.write("\";\n  this.REFRESH_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_REFRESH).toString()));
      out.write("\";\n  return this;\n}\n\nvar  ALERTSMODULE = alertsmodule();\n\n");
    } catch (Throwable t) {
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!functionCallerStack.empty()) {
         functionCallerStack.pop().release();
      }
      // The page context goes back to the factory on every exit path, but only if the factory was
      // obtained before a failure.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
