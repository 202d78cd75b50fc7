/*
 * Emits JavaScript that defines module, whose this gets three localized strings and is returned
 * into MODULE. _jspService first runs _jspx_init once, then opens a page context with a session,
 * applies the optional max_js_timeout cache header, and secures a session-scoped AustinContext
 * before printing each escaped message. Any Throwable is passed to handlePageException after the
 * buffer is cleared, and finally releases the page context.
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

 public class Module_js_include extends HttpJspBase {
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }
  public void _jspService( HttpServletRequest  request,  HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext _jspPageContext = null;
    Object        page = this;
    Object        config = this;
    JspWriter _jspx_out = null;


    Module_js_include this1 = this;
    Object other = null;
    Stack  _jspx_push_stack = new Stack();
    try {
      // The fast path reads the flag without locking; only the first requests synchronize, and the
      // re-check inside stops _jspx_init from running twice.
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
      

// The setting is read twice; any value other than "0", say "600", becomes "max-age=600,
// must-revalidate" on the response.
if (!common.util.Configuration.getValue("max_js_timeout","0").equals("0")) {
	response.setHeader("Cache-Control", "max-age=" + common.util.Configuration.getValue("max_js_timeout","0") + ", must-revalidate");
}


      _jspx_out.write("\n");

        AustinContext ctx = null;
	// Getting or creating the "ctx" session attribute happens inside one lock, so two requests of
	// the same session cannot each store a different AustinContext.
	synchronized(session) {
      	    ctx = (AustinContext) _jspPageContext.getAttribute("ctx", PageContext.SESSION_SCOPE );
       	        if (ctx == null) {
        	    try {
            		ctx = (AustinContext)java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
        	    }
       	            catch (ClassNotFoundException exc) {
        	              // A missing class is reported as InstantiationException, and other
        	              // failures as ServletException with the cause kept; the outer catch
        	              // handles both.
        	              throw new InstantiationException(exc.getMessage());
        	    }
        	    catch (Exception exc) {
        	 	      throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        	    }
            	    _jspPageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE );
       	        }
      	}
    
      // Fixed text and escaped message values alternate: each printed value fills the
      // double-quoted literal opened by the write before it and closed by the one after.
      _jspx_out.write("\n\nfunction module()\n{\n  this.INVALID_MODULE_MONIKER_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_INVALID_MODULE_MONIKER).toString() ));
      _jspx_out.write("\";\n  this.GETMONIKER_METHOD_NOT_IMPLEMENTED_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_GETMONIKER_METHOD_NOT_IMPLEMENTED).toString() ));
      _jspx_out.write("\";\n  this.REFRESH_METHOD_NOT_IMPLEMENTED_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_REFRESH_METHOD_NOT_IMPLEMENTED).toString() ));
      // The trailing text closes the function and runs it once at load, keeping its returned this
      // in MODULE.
      _jspx_out.write("\";\n  return this;\n}\n\nvar  MODULE = module();\n\n");
      return;
    } catch (Throwable t) {
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0) _jspx_out.clearBuffer();
      if (_jspPageContext != null) _jspPageContext.handlePageException(t);
    } finally {
      while (!_jspx_push_stack.empty()) {
         ((Tag)_jspx_push_stack.pop()).release();
      }
      // This also runs after the early return, releasing the page context whenever the factory was
      // obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspPageContext);
    }
  }

  private static boolean _jspx_inited = false;

}
