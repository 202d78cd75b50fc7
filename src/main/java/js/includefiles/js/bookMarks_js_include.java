/*
 * Serves a JavaScript snippet whose bookmarks() function sets four messages (loading, bookmarks,
 * add link, remove link) on the object it returns, and the script assigns that result to the
 * global BOOKMARKS. Each request runs the one-time init check, opens a buffered page context with
 * a session, and may send a Cache-Control max-age taken from max_js_timeout. It then reuses or
 * creates the session's AustinContext and prints its escaped messages into the script.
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

public class bookMarks_js_include extends HttpJspBase {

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
      // This first unlocked test lets requests skip the lock once the class-wide flag is set; the
      // second test inside the lock covers threads that were waiting while the first one ran
      // _jspx_init.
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
        // The value is read from Configuration twice, once for the test and once for the header.
        // For example, "86400" yields "max-age=86400, must-revalidate", while "0" or an unset key
        // adds no header.
        response.setHeader("Cache-Control",
            "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
      }
      out.write("\n");

      common.context.AustinContext ctx = null;
      boolean isNewBean = false;
      // The session monitor makes the lookup and the store one step, so a single ctx bean serves
      // all requests of the session.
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

      out.write("\n\nfunction bookmarks()\n{\n  this.LOADING_JS = \"");
      // Every message is escaped with StringUtils.escapeForJS, because it lands between the double
      // quotes of a JavaScript string literal.
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_LOADING).toString()));
      out.write("\";\n  this.BOOKMARKS_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_BOOKMARKS).toString()));
      out.write("\";\n  this.ADD_LINK_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ADD_LINK).toString()));
      out.write("\";\n  this.REMOVE_LINK_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_REMOVE_LINK).toString()));
      out.write("\";\n  return this;\n}\n\nvar  BOOKMARKS = bookmarks();\n\n");
    } catch (Throwable t) {
      // Unsent output is cleared so the client does not receive a truncated script before
      // handlePageException deals with t.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!functionCallerStack.empty()) {
         // Each remaining tag on the stack is released before the page context is returned to the
         // factory.
         functionCallerStack.pop().release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
