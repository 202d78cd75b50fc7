/*
 * Serves a script defining docstoreexplorer, whose body sets five string properties to messages
 * from the session's AustinContext and then assigns DOCSTOREEXPLORER. A request runs one-time
 * init, binds a session-backed page context with an 8192-character buffer, may add a Cache-Control
 * header, and fetches or creates the context under the session lock. It then writes the script
 * around the messages, and on failure it clears the buffer and hands the throwable to the page
 * context.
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
public class docStoreExplorer_jsp_include extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  public docStoreExplorer_jsp_include( ) {
  }
  /**
   * Static flag guarding _jspx_init; it stays true for the life of the loaded class.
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
      // Double-checked, so only the first request pays for the lock.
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
      // The page context supplies the session and writer used below. Its buffer is 8192 characters
      // with auto-flush, and no error page is named.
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
      // The header must come before output is flushed, and the short text so far fits in the
      // buffer. A max_js_timeout of 0 leaves caching to the client's defaults.
      out.write("\n\n");

  // Max time to cache the JS functions in the file
    if (!Configuration.getValue("max_js_timeout", "0").equals("0")) 
      response.setHeader("Cache-Control","max-age="+Configuration.getValue("max_js_timeout", "0")+", must-revalidate");
    
      out.write('\n');

  AustinContext ctx = null;
  
  
  // The check for ctx and its creation run together under the session lock.
  synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){ 
      try {
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
          // A missing AustinContext class surfaces as an InstantiationException.
          throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
      }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
  }

      out.write("\n\nfunction docstoreexplorer()\n{\n  this.LOADING_JS = \"");
      // LOADING_JS is the first of five messages. Each one is escaped with StringUtils.escapeForJS
      // before being placed inside a double-quoted literal.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_LOADING).toString()) );
      out.write("\";\n  this.DOCUMENTS_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_DOCUMENTS).toString()) );
      out.write("\";\n  this.REFRESH_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_REFRESH).toString()) );
      out.write("\";\n  this.EXCEPTION_OCCURRED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_EXCEPTION_OCCURRED).toString()) );
      out.write("\";\n  this.UNEXPECTED_EXCEPTION_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_UNEXPECTED_EXCEPTION).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  DOCSTOREEXPLORER = docstoreexplorer();\n\n");
    } catch (java.lang.Throwable t) {
      // Anything already buffered is dropped before the page context handles the error.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_tags.empty()) 
        ((Tag) _jspx_tags.pop()).release();
      // The page context is released on both the success and the failure path.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
