/*
 * Serves a JavaScript snippet whose calendarctrl() function sets five calendar messages (since,
 * on, until, between, show calendar) on the object it returns, and the script assigns that result
 * to the global CALENDARCTRL. _jspService checks the one-time init flag and opens a session-bound
 * page context with an 8192-byte buffer. It adds a Cache-Control header when max_js_timeout is not
 * "0", then takes the messages from the session's AustinContext, creating and storing that bean if
 * it is absent. Any throwable clears the buffer and goes to handlePageException, and the page
 * context is always released.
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

public class calendarCtrl_js_include extends HttpJspBase {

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
      // The trailing true enables autoflush, so output beyond 8192 bytes is flushed instead of
      // raising an overflow, and the headers must be set before that happens.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      // Neither the servlet context nor the config returned here is kept.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n");

// update cache
      if (!Configuration.getValue("max_js_timeout", "0").equals("0")) {
        // The header is added only for a non-"0" setting. For example, "1800" sends "max-age=1800,
        // must-revalidate", so browsers may cache the script for that many seconds before
        // revalidating.
        response.setHeader("Cache-Control",
            "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
      }
      out.write("\n");

      common.context.AustinContext ctx = null;
      boolean isNewBean = false;
      // The lock is held on the session object, so two parallel requests of the same session
      // cannot both find ctx missing and create it twice.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          isNewBean = true;
          try {
            // The bean is created with Beans.instantiate through this class's class loader. A
            // missing class becomes an InstantiationException, and any other failure becomes a
            // ServletException.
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

      out.write("\n\nfunction calendarctrl()\n{\n  this.CAL_SINCE_JS = \"");
      // The value is escaped with StringUtils.escapeForJS because it is printed inside a
      // double-quoted JavaScript literal.
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CAL_SINCE).toString()));
      out.write("\";\n  this.CAL_ON_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CAL_ON).toString()));
      out.write("\";\n  this.CAL_UNTIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CAL_UNTIL).toString()));
      out.write("\";\n  this.CAL_BETWEEN_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CAL_BETWEEN).toString()));
      out.write("\";\n  this.SHOW_CALENDAR_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SHOW_CALENDAR).toString()));
      out.write("\";\n  return this;\n}\n\nvar  CALENDARCTRL = calendarctrl();\n\n");
    } catch (Throwable t) {
      // A non-zero buffer size means there is unsent output to discard, so clearBuffer runs only
      // then.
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
