/*
 * Serves a JavaScript snippet defining categorytreeexplorer(), which sets a single localized
 * message, HIERARCHY_JS, and assigns the result to CATEGORYTREEEXPLORER. Each request sets up a
 * page context, may add a Cache-Control header driven by max_js_timeout, and fetches or creates
 * the session's "ctx" context under a session lock. It then prints the escaped message. Failures
 * discard buffered output before being passed to the page context, and the context goes back to
 * the factory in finally.
 */
package js.includefiles.js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.util.Configuration;
import common.util.StringUtils;

import java.beans.Beans;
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

/*
 * Emits a JavaScript object holding the localized strings used by the
 * category tree explorer script.
 */
public class categoryTreeExplorer_jsp_include extends HttpJspBase {

  /**
   * Static flag shared across instances, set when the init hook, which does nothing, first runs.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    Stack _jspx_iHelperStack = new Stack();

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
      // Empty error page URL, session required, 8192-character buffer, autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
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
      out.write("\n\n");

        // The header appears only when the setting is not "0"; for example "120" gives
        // "max-age=120, must-revalidate". It can still be set because the preceding newlines sit
        // in the buffer.
        if(!Configuration.getValue("max_js_timeout", "0").equals("0")) {
          response.setHeader("Cache-Control","max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
        }

      out.write("\n");

AustinContext ctx = null;
synchronized(session){
                // Finding no "ctx" in the session means a new context is built and stored, which
                // later requests of the session then reuse.
                if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null){
                                                          try {
                                                                  ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                                                          } catch (ClassNotFoundException exc) {
                                                                  // Thrown inside the outer try, so it is caught by
                                                                  // the Throwable handler below.
                                                                  throw new InstantiationException(exc.getMessage());
                                                          } catch (Exception exc) {
                                                                  throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                                                          }
                                                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
}

      out.write("\n\nfunction categorytreeexplorer()\n{\n  this.HIERARCHY_JS = \"");
      // The message is escaped so it cannot close the surrounding double-quoted literal; a null
      // message would throw at toString.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATEGORY_JAVASCRIPT_HIERARCHY).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  CATEGORYTREEEXPLORER = categorytreeexplorer();\n\n");
    } catch (Throwable t) {
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // Without a page context the throwable is dropped here.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iHelperStack.empty()) ((Tag)_jspx_iHelperStack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
