/*
 * Serves a script whose custompages function sets one property, CUSTOM_TOOLS_JS, to a message from
 * the session's AustinContext, and then assigns CUSTOMPAGES from a call to that function. A
 * request runs one-time init, opens a page context with a session and a buffer, may set a
 * Cache-Control header, and fetches or creates the context before writing the script.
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
public class customPages_jsp_include extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  public customPages_jsp_include( ) {
  }
  /**
   * Shared across instances; it records that _jspx_init has already run.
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
      // needsSession is true, which guarantees the session object that the lock below uses.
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
      // The Cache-Control header is added only when max_js_timeout differs from "0". For example,
      // 600 gives "max-age=600, must-revalidate".
      out.write("\n\n");

  // Max time to cache the JS functions in the file
    if (!Configuration.getValue("max_js_timeout", "0").equals("0")) 
      response.setHeader("Cache-Control","max-age="+Configuration.getValue("max_js_timeout", "0")+", must-revalidate");
    
      out.write('\n');

  AustinContext ctx = null;
  
  
  // Locking on the session stops two requests in one session from each creating a context.
  synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){ 
      try {
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
          // Both failure paths throw, so ctx is never null past this block.
          throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
      }
        // The context is stored under "ctx" in session scope, so later requests in this session
        // reuse it.
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
  }

      out.write("\n\nfunction custompages()\n{\n  this.CUSTOM_TOOLS_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CUSTOM_TOOLS).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  CUSTOMPAGES = custompages();\n\n");
    } catch (java.lang.Throwable t) {
      // Buffered output is cleared only when the writer exists and has a buffer; an unbuffered
      // writer has nothing to drop.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_tags.empty()) 
        ((Tag) _jspx_tags.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
