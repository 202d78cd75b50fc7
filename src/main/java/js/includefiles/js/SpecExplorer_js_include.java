/*
 * Emits JavaScript that defines specexplorer, which sets four localized strings on its this and
 * returns it into SPECEXPLORER. Each request passes the one-time init check, gets a session-backed
 * page context, may add a Cache-Control header, and reads or creates the session's AustinContext
 * under the session lock. The messages are then looked up through that context, escaped and
 * printed inside fixed text. Failures reach handlePageException, and finally hands the page
 * context back to the factory.
 */
package js.includefiles.js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;

import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

///Auto generated

 public class SpecExplorer_js_include extends HttpJspBase {
  /**
   * Empty initialisation hook, called once per loaded class from the guarded block in _jspService.
   */
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }
  public void _jspService( HttpServletRequest  request,  HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext _jspPageContext = null;
    Object        page = this;
    Object        config = this;
    JspWriter _jspx_out = null;


    SpecExplorer_js_include this1 = this;
    Object other = null;
    Stack  _jspx_push_stack = new Stack();
    try {
      // The flag is checked without a lock for speed, then re-checked under synchronized(this) so
      // only one thread runs _jspx_init and sets the flag.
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
      _jspPageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      _jspPageContext.getServletContext();
      _jspPageContext.getServletConfig();
      HttpSession session = _jspPageContext.getSession();
      _jspx_out = _jspPageContext.getOut();

      // These newlines stay in the buffer, so the Cache-Control header can still be set after
      // them.
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");

      _jspx_out.write("\n\n");
      _jspx_out.write("\n\n");
      

// When max_js_timeout is left at "0" nothing is sent; a value like "86400" is sent as
// "max-age=86400, must-revalidate".
if (!common.util.Configuration.getValue("max_js_timeout","0").equals("0")) {
	response.setHeader("Cache-Control", "max-age=" + common.util.Configuration.getValue("max_js_timeout","0") + ", must-revalidate");
}


      _jspx_out.write("\n");

        AustinContext ctx = null;
	// The lock on the session spans the lookup, the creation and setAttribute, so concurrent
	// requests of one session end up with one shared AustinContext.
	synchronized(session) {
      	    ctx = (AustinContext) _jspPageContext.getAttribute("ctx", PageContext.SESSION_SCOPE );
       	        if (ctx == null) {
        	    try {
            		ctx = (AustinContext)java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
        	    }
       	            catch (ClassNotFoundException exc) {
        	              throw new InstantiationException(exc.getMessage());
        	    }
        	    catch (Exception exc) {
        	 	      // Any creation failure other than a missing class is wrapped with its cause
        	 	      // and, like the one above, handled by the outer catch.
        	 	      throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        	    }
            	    _jspPageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE );
       	        }
      	}
    
      // All four lookups use the ctx set above, and each escaped value goes between the double
      // quotes left open by the preceding write.
      _jspx_out.write("\n\nfunction specexplorer()\n{\n  this.SPEC_EXPLORER_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.CATEGORY_JAVASCRIPT_SPEC_EXPLORER).toString() ));
      _jspx_out.write("\";\n  this.SEARCH_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SEARCH).toString() ));
      _jspx_out.write("\";\n  this.REFRESH_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_REFRESH).toString() ));
      _jspx_out.write("\";\n  this.NO_SPECS_FOUND_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_NO_SPECS_FOUND).toString() ));
      _jspx_out.write("\";\n  return this;\n}\n\nvar  SPECEXPLORER = specexplorer();\n\n");
      return;
    } catch (Throwable t) {
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0) _jspx_out.clearBuffer();
      if (_jspPageContext != null) _jspPageContext.handlePageException(t);
    } finally {
      while (!_jspx_push_stack.empty()) {
         ((Tag)_jspx_push_stack.pop()).release();
      }
      // Runs after the return as well as after an exception, returning the page context whenever
      // the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspPageContext);
    }
  }

  private static boolean _jspx_inited = false;

}
