/*
 * Serves a script that defines a ccdtree function and assigns CCDTREE from a call to it. The
 * function body sets nine string properties, and each property holds a message from the session's
 * AustinContext. For each request the code first prepares a page context that requires a session.
 * It may then add a Cache-Control header from configuration, and it fetches or creates the context
 * under the session lock. Last, it writes the script text around the messages. On any failure it
 * clears buffered output and hands the throwable to the page context.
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
public class ccdTree_js_include extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  public ccdTree_js_include( ) {
  }
  /**
   * Static, so every instance of this class shares it; once it is true, later requests skip the
   * lock below.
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
      // The flag is tested before and again inside the lock, so concurrent first requests run
      // _jspx_init only once.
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
      // The arguments give no error page URL, require a session, set an 8192-character buffer and
      // turn on auto-flush. The session is required because the code below locks on it.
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
      // These few newlines sit in the 8192-character buffer, so the response is not yet committed
      // and the Cache-Control header set next can still be added. If max_js_timeout is 3600, the
      // header is "max-age=3600, must-revalidate". The default "0" sends no header.
      out.write("\n\n");

  // Max time to cache the JS functions in the file
    if (!Configuration.getValue("max_js_timeout", "0").equals("0")) 
      response.setHeader("Cache-Control","max-age="+Configuration.getValue("max_js_timeout", "0")+", must-revalidate");
    
      out.write('\n');

  AustinContext ctx = null;
  
  
  // The lock makes the read-then-create of ctx one step per session, so parallel requests from one
  // session share a single context.
  synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){ 
      try {
        // A ClassNotFoundException becomes an InstantiationException, and any other failure
        // becomes a ServletException. Both end in the outer catch.
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
      }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
  }

      out.write("\n\nfunction ccdtree()\n{\n  this.LOADING_JS = \"");
      // Each message goes through StringUtils.escapeForJS because it is written between the double
      // quotes of a JS string literal.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_LOADING).toString()) );
      out.write("\";\n  this.ADD_OUT_OF_BOUNDS_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ADD_OUT_OF_BOUNDS).toString()) );
      out.write("\";\n  this.PARENT_ALREADY_ADDED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_PARENT_ALREADY_ADDED).toString()) );
      out.write("\";\n  this.IDX_OUT_OF_BOUNDS_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_IDX_OUT_OF_BOUNDS).toString()) );
      out.write("\";\n  this.CALL_ERROR_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CALL_ERROR).toString()) );
      out.write("\";\n  this.ITEM_ALREADY_ADDED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ITEM_ALREADY_ADDED).toString()) );
      out.write("\";\n  this.ADD_CTR_ON_NON_CTR_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ADD_CTR_ON_NON_CTR).toString()) );
      out.write("\";\n  this.CAN_NOT_ADD_CTR_TO_SELF_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CAN_NOT_ADD_CTR_TO_SELF).toString()) );
      out.write("\";\n  this.CTR_ALREADY_ADDED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CTR_ALREADY_ADDED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  CCDTREE = ccdtree();\n\n");
    } catch (java.lang.Throwable t) {
      // A partly written script is dropped so that it is not sent ahead of the error handling.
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
