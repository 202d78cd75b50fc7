/*
 * Serves a JavaScript snippet defining a function that sets two localized messages as properties,
 * then calls it to assign CATALOGEXPLORERNODE. Each request takes a page context and writer from
 * the default JSP factory, may set a Cache-Control header from configuration, reuses or creates
 * the session's "ctx" context, and prints each message escaped for a double-quoted literal. A
 * throwable clears buffered output and is passed to the page context's handler, and the finally
 * block hands the page context back to the factory.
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
 * catalog explorer node script.
 */
public class catalogExplorerNode_jsp_include extends HttpJspBase {

  /**
   * Static, so one flag serves every instance; it flips after the first request runs the empty
   * init hook.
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
      // No error page URL, session required, an 8192-character buffer and autoflush on; the buffer
      // is what lets the header below still be set after newlines were written.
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

        // Any value but "0" goes into the header as is, so 3600 gives "max-age=3600,
        // must-revalidate".
        if(!Configuration.getValue("max_js_timeout", "0").equals("0")) {
          response.setHeader("Cache-Control","max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
        }

      out.write("\n");

AustinContext ctx = null;
// The session lock stops two concurrent requests of one session from each building a context and
// replacing the other's attribute.
synchronized(session){
                if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null){
                                                          try {
                                                                  ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                                                          } catch (ClassNotFoundException exc) {
                                                                  throw new InstantiationException(exc.getMessage());
                                                          } catch (Exception exc) {
                                                                  throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                                                          }
                                                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
}

      out.write("\n\nfunction catalogexplorernode()\n{\n  this.KEY_JS = \"");
      // Escaping keeps the message from ending the literal early; a null message would fail at
      // toString and reach the catch block.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATEGORY_JAVASCRIPT_KEY).toString()) );
      out.write("\";\n  this.PATH_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATEGORY_JAVASCRIPT_PATH).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  CATALOGEXPLORERNODE = catalogexplorernode();\n\n");
    } catch (Throwable t) {
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // If the failure came before the page context existed, the throwable is neither reported nor
      // rethrown.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iHelperStack.empty()) ((Tag)_jspx_iHelperStack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
