/*
 * Emits JavaScript defining resultpager, which sets a single localized string on its this and
 * returns it into RESULTPAGER. The steps run in order: one-time init check, page context with
 * session, optional Cache-Control from max_js_timeout, and then the session's AustinContext is
 * read or created under the session lock before the message is fetched, escaped and printed.
 * Errors are handed to handlePageException, and the page context is released in finally.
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

 public class ResultPager_js_include extends HttpJspBase {
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }
  public void _jspService( HttpServletRequest  request,  HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext _jspPageContext = null;
    Object        page = this;
    Object        config = this;
    JspWriter _jspx_out = null;


    ResultPager_js_include this1 = this;
    Object other = null;
    Stack  _jspx_push_stack = new Stack();
    try {
      // The static flag is checked again under the lock, so a race on the first request cannot run
      // _jspx_init twice.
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
      // Headers set further down still reach the client because the few newlines written before
      // them stay in this 8192-character buffer.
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
      

// Only a value other than the default "0" adds caching; for example, "120" gives "max-age=120,
// must-revalidate".
if (!common.util.Configuration.getValue("max_js_timeout","0").equals("0")) {
	response.setHeader("Cache-Control", "max-age=" + common.util.Configuration.getValue("max_js_timeout","0") + ", must-revalidate");
}


      _jspx_out.write("\n");

        AustinContext ctx = null;
	// Under the session lock a missing "ctx" attribute is created and stored before release, so
	// later requests in the session reuse that instance.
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
    
      // The one message is escaped with StringUtils.escapeForJS before it is written between
      // double quotes, and ctx must already exist here.
      _jspx_out.write("\n\nfunction resultpager()\n{\n  this.START_TO_END_OF_ALL_JS = \"");
      _jspx_out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_START_TO_END_OF_ALL).toString() ));
      _jspx_out.write("\";\n  return this;\n}\n\nvar  RESULTPAGER = resultpager();\n\n");
      return;
    } catch (Throwable t) {
      // Buffered but unsent text is dropped first so exception handling starts from an empty
      // buffer.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0) _jspx_out.clearBuffer();
      if (_jspPageContext != null) _jspPageContext.handlePageException(t);
    } finally {
      while (!_jspx_push_stack.empty()) {
         ((Tag)_jspx_push_stack.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspPageContext);
    }
  }

  private static boolean _jspx_inited = false;

}
