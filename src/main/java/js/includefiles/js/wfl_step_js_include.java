/*
 * Serves a JavaScript snippet that defines wfl_step(), a function that sets six localized
 * workflow-step strings as properties and returns this, then stores its result in WFL_STEP. Each
 * request gets a PageContext from the default JspFactory and may set a Cache-Control header from
 * configuration. It then fetches or creates the session-scoped AustinContext under the "ctx" key
 * and reads each message through it. The messages are escaped and written between the double
 * quotes of the emitted JS literals. Any Throwable clears the buffered output and goes to the page
 * context's exception handling, and the finally block releases the page context.
 */
package js.includefiles.js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.util.Configuration;

import java.beans.Beans;
import java.io.IOException;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * This class is an auto generated include file
 * It provides JS functions to get workflow step resources.
 */

public class wfl_step_js_include
    extends HttpJspBase
{
  public wfl_step_js_include( )
  {
  }

  /**
   * Static, so one flag serves every instance of this class; it turns true once the first request
   * has run _jspx_init.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init()
    throws JspException
  {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;

    Stack _jspx_resourceStack = new Stack();


    try
    {
      if (!_jspx_inited)
      {
        // The recheck inside the lock stops two concurrent first requests from both running
        // _jspx_init.
        synchronized (this)
        {
          if (!_jspx_inited)
          {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF8");
      // The arguments give no error page URL, require a session, and set an 8192-byte buffer with
      // autoflush on, so the getSession call below returns the request's session.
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
      out.write("\n\n");


		// Cache-Control response header so the browser can cache the JS files
		String timeout = Configuration.getValue("max_js_timeout", "0");
		// The header is set only when max_js_timeout holds something other than the string "0".
		// For example, 3600 sends "max-age=3600, must-revalidate", while "0" sends no
		// Cache-Control header from here.
		if (!timeout.equals("0"))
		{
	  		response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
		}
	

      out.write("\n");

  AustinContext bean_ctx_3$ = null;
  // Locking the session stops two concurrent requests of one session from each creating and
  // storing its own AustinContext; later pages in that session reuse the stored bean.
  synchronized(session) {
    // scope 3 is the session scope
    bean_ctx_3$ = (common.context.AustinContext) pageContext.getAttribute("ctx", 3);
    if (bean_ctx_3$ == null)
    {
      try {
          bean_ctx_3$ = (common.context.AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
          // InstantiationException is not declared by this method, but the enclosing try catches
          // every Throwable, so it ends in handlePageException like any other failure.
          throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", bean_ctx_3$, 3);
    }
  }
      out.write("\n\nfunction wfl_step()\n{\n  this.TP_PATH_JS = \"");
      // A null message would throw at toString and fall to the catch block, which discards the
      // buffered partial script.
      out.print( common.util.StringUtils.escapeForJS(bean_ctx_3$.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_TP_PATH).toString()) );
      out.write("\";\n  this.DESC_JS = \"");
      out.print( common.util.StringUtils.escapeForJS(bean_ctx_3$.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_DESC).toString()) );
      out.write("\";\n  this.TYPE_JS = \"");
      out.print( common.util.StringUtils.escapeForJS(bean_ctx_3$.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_TYPE).toString()) );
      out.write("\";\n  this.NO_ENTRIES_JS = \"");
      out.print( common.util.StringUtils.escapeForJS(bean_ctx_3$.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_NO_ENTRIES).toString()) );
      out.write("\";\n  this.TRANSITIONS_OUT_JS = \"");
      out.print( common.util.StringUtils.escapeForJS(bean_ctx_3$.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_TRANSITIONS_OUT).toString()) );
      out.write("\";\n  this.TRANSITIONS_IN_JS = \"");
      out.print( common.util.StringUtils.escapeForJS(bean_ctx_3$.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_TRANSITIONS_IN).toString()) );
      // wfl_step is called without new, so in non-strict script its this is the global object, and
      // WFL_STEP refers to that object with the six constants on it.
      out.write("\";\n  return this;\n}\n\nvar  WFL_STEP = wfl_step();\n\n");
    } 
    catch (Throwable t) {
      if (out != null && out.getBufferSize() != 0)
      {
        out.clearBuffer();
      }
      // If the failure came before the page context existed, nothing more is done and the method
      // returns normally.
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally {
      // Releases any Tag handlers on the stack, last pushed first, before the page context is
      // handed back.
      while (!_jspx_resourceStack.empty())
      {
          ((javax.servlet.jsp.tagext.Tag) _jspx_resourceStack.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
