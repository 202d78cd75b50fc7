/*
 * Emits JavaScript that defines leftpanecatalogexplorer, which sets five localized message strings
 * on its this and returns it, and stores the result in LEFTPANECATALOGEXPLORER. _jspService checks
 * the one-time init flag, opens a session-backed page context, may set a Cache-Control header, and
 * then gets or creates the session's AustinContext, which every message lookup needs. Errors go to
 * the page context's exception handling, and the context is released in finally.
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

 public class LeftPaneCatalogExplorer_jsp_include extends HttpJspBase {
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }
  public void _jspService( HttpServletRequest  request,  HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext _jspPageContext = null;
    Object        page = this;
    Object        config = this;
    JspWriter _jspx_out = null;


    LeftPaneCatalogExplorer_jsp_include this1 = this;
    Object other = null;
    Stack  _jspx_push_stack = new Stack();
    try {
      // Double-checked test: once the static flag is set, requests skip the lock, and the second
      // test inside the lock keeps two concurrent first requests from both running _jspx_init.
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
      

// Caching is opt-in: the default "0" sets no header, while a configured "3600" gives
// "max-age=3600, must-revalidate".
if (!common.util.Configuration.getValue("max_js_timeout","0").equals("0")) {
	response.setHeader("Cache-Control", "max-age=" + common.util.Configuration.getValue("max_js_timeout","0") + ", must-revalidate");
}


      _jspx_out.write("\n");

        AustinContext ctx = null;
	// Holding the session lock across the lookup and the create-and-store means parallel requests
	// from one session share a single AustinContext instead of each storing its own.
	synchronized(session) {
      	    ctx = (AustinContext) _jspPageContext.getAttribute("ctx", PageContext.SESSION_SCOPE );
       	        if (ctx == null) {
        	    try {
            		ctx = (AustinContext)java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
        	    }
       	            catch (ClassNotFoundException exc) {
        	              // This exception and the one below leave the request through the outer
        	              // catch, which passes them to handlePageException.
        	              throw new InstantiationException(exc.getMessage());
        	    }
        	    catch (Exception exc) {
        	 	      throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        	    }
            	    _jspPageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE );
       	        }
      	}
    
      // Each message is fetched from ctx, run through StringUtils.escapeForJS and printed inside a
      // double-quoted JavaScript literal; a failing lookup lands in the outer catch.
      _jspx_out.write("\n\nfunction leftpanecatalogexplorer()\n{\n  this.ADD_ORGANIZATION_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.CATEGORY_JAVASCRIPT_ADD_ORGANIZATION).toString() ));
      _jspx_out.write("\";\n  this.LIST_VIEW_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.CATEGORY_JAVASCRIPT_LIST_VIEW).toString() ));
      _jspx_out.write("\";\n  this.ADD_CATEGORY_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_ADD_CATEGORY).toString() ));
      _jspx_out.write("\";\n  this.TRIGO_LOADING_YOUR_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_TRIGO_LOADING_YOUR).toString() ));
      _jspx_out.write("\";\n  this.ERROR_IN_EDITCATEGORY_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_ERROR_IN_EDITCATEGORY).toString() ));
      _jspx_out.write("\";\n  return this;\n}\n\nvar  LEFTPANECATALOGEXPLORER = leftpanecatalogexplorer();\n\n");
      return;
    } catch (Throwable t) {
      // Drops unsent buffered output so exception handling does not follow a half-written script.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0) _jspx_out.clearBuffer();
      if (_jspPageContext != null) _jspPageContext.handlePageException(t);
    } finally {
      while (!_jspx_push_stack.empty()) {
         ((Tag)_jspx_push_stack.pop()).release();
      }
      // Reached after the return above as well as after failures, so the page context goes back to
      // the factory whenever one was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspPageContext);
    }
  }

  private static boolean _jspx_inited = false;

}
