/*
 * Emits JavaScript defining leftpanemodulewindow, which puts four localized strings on its this
 * and returns it into LEFTPANEMODULEWINDOW. The request path runs in a fixed order: init flag
 * check, session-backed page context, optional Cache-Control header from max_js_timeout, and then
 * the session's AustinContext is read or created under the session lock before any message is
 * printed. Exceptions clear the buffer and go to handlePageException, and finally releases the
 * page context.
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

 public class LeftPaneModuleWindow_js_include extends HttpJspBase {
  /**
   * No-op; it runs once per loaded class, guarded by _jspx_inited, before the first request's
   * output.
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


    LeftPaneModuleWindow_js_include this1 = this;
    Object other = null;
    Stack  _jspx_push_stack = new Stack();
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
      // The arguments ask for a session, an 8192-character buffer and auto-flush, with an empty
      // error page URL; the session returned below is the one AustinContext is stored in.
      _jspPageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      _jspPageContext.getServletContext();
      _jspPageContext.getServletConfig();
      HttpSession session = _jspPageContext.getSession();
      _jspx_out = _jspPageContext.getOut();

      // These leading blank lines come from the page source and add only whitespace ahead of the
      // script.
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
      

if (!common.util.Configuration.getValue("max_js_timeout","0").equals("0")) {
	response.setHeader("Cache-Control", "max-age=" + common.util.Configuration.getValue("max_js_timeout","0") + ", must-revalidate");
}


      _jspx_out.write("\n");

        AustinContext ctx = null;
	// The session object serves as the lock, so only one request per session can find ctx missing
	// and create it; the others wait and then read the stored instance.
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
        	 	      throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        	    }
            	    _jspPageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE );
       	        }
      	}
    
      // Message text is escaped before it sits between the double quotes, and ctx has to be set by
      // the block above before these lookups.
      _jspx_out.write("\n\nfunction leftpanemodulewindow()\n{\n  this.CUSTOM_TOOLS_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_CUSTOM_TOOLS).toString() ));
      _jspx_out.write("\";\n  this.TIMEOUT_ERROR_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_TIMEOUT_ERROR).toString() ));
      _jspx_out.write("\";\n  this.ERROR_OCCUR_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_ERROR_OCCUR).toString() ));
      _jspx_out.write("\";\n  this.SERVER_BUSY_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SERVER_BUSY).toString() ));
      // Calling the function without new returns its this, and that object is what
      // LEFTPANEMODULEWINDOW holds.
      _jspx_out.write("\";\n  return this;\n}\n\nvar  LEFTPANEMODULEWINDOW = leftpanemodulewindow();\n\n");
      return;
    } catch (Throwable t) {
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0) _jspx_out.clearBuffer();
      if (_jspPageContext != null) _jspPageContext.handlePageException(t);
    } finally {
      while (!_jspx_push_stack.empty()) {
         ((Tag)_jspx_push_stack.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspPageContext);
    }
  }

  /**
   * A single flag for the whole class rather than per instance; it only ever moves from false to
   * true.
   */
  private static boolean _jspx_inited = false;

}
