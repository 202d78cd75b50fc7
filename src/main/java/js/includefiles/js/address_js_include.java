/*
 * Serves a JavaScript snippet whose function address() sets two supplier messages on the object it
 * returns, and the script stores that result in the global ADDRESS. _jspService runs the empty
 * _jspx_init once and opens a page context that has a session. It may add a Cache-Control header
 * from configuration, then finds or creates the session-scoped ctx bean whose messages fill the
 * script. Any failure clears the buffer and goes to handlePageException.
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

public class address_js_include extends HttpJspBase {

  /* ----- Attribute ----- */
  private static boolean _jspx_inited = false;

  /* ----- Function: _jspx_init-----*/
  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    Stack<Tag> functionCallerStack = new Stack<Tag>();
    try {
      // The static flag is tested again inside the lock, so concurrent first requests call
      // _jspx_init only once for the class.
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
        // When max_js_timeout is unset, the default "0" skips this step; a value of "600" gives
        // "max-age=600, must-revalidate". The header can still be set after the newlines above,
        // because those 13 characters are held in the 8192-byte buffer and nothing has been sent
        // yet.
        response.setHeader("Cache-Control",
            "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
      }
      out.write("\n");

      common.context.AustinContext ctx = null;
      boolean isNewBean = false;
      // Locking on the session stops two concurrent requests in one session from each creating and
      // storing its own ctx bean.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          isNewBean = true;
          try {
            ctx = (common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }

      out.write("\n\nfunction address()\n{\n  this.NO_SUPPLIER_EXIST_JS = \"");
      // The message goes through StringUtils.escapeForJS before it is placed between the double
      // quotes of a JavaScript string literal.
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_NO_SUPPLIER_EXIST).toString()));
      out.write("\";\n  this.PLEASE_SELECT_SUPPLIER_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_PLEASE_SELECT_SUPPLIER).toString()));
      out.write("\";\n  return this;\n}\n\nvar  ADDRESS = address();\n\n");
    } catch (Throwable t) {
      // Dropping the buffered output keeps a half-written script from following the error page. If
      // pageContext is null, the throwable is neither handled nor rethrown.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!functionCallerStack.empty()) {
         functionCallerStack.pop().release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
