/*
 * Writes JavaScript that defines configure_table(), which sets one localized string,
 * COLUMN_MUST_BE_VISIBLE_JS, and returns this, then binds the result to CONFIGURE_TABLE. The text
 * is looked up through the session's AustinContext, found or created under the "ctx" key while the
 * session is locked. It is escaped before it goes between the quotes of the JS literal. If
 * max_js_timeout is set to something other than "0", a Cache-Control header is added first.
 * Failures clear the buffer and go to handlePageException.
 */
package js.includefiles.utils;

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
 * It provides JS functions to get configure table resources.
 */

public class configure_table_jsp_include
    extends HttpJspBase
{
  public configure_table_jsp_include( )
  {
  }

  /**
   * Being static, this flag belongs to the class rather than to an instance; the fast path reads
   * it without taking the lock.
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
        // Double check: a request that waited for the lock sees the flag already set and skips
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
      // This requires a session and sets an 8192-byte buffer with autoflush. It must come before
      // getSession and getOut, which read from the page context.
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
		if (!timeout.equals("0"))
		{
	  		// The header repeats the configured string verbatim, so "86400" becomes
	  		// "max-age=86400, must-revalidate".
	  		response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
		}
	

      out.write("\n");

  AustinContext bean_ctx_3$ = null;
  // Lookup and creation happen under the session lock, so concurrent requests in one session end
  // up sharing one AustinContext.
  synchronized(session) {
    // scope 3 is the session scope
    bean_ctx_3$ = (common.context.AustinContext) pageContext.getAttribute("ctx", 3);
    if (bean_ctx_3$ == null)
    {
      try {
          bean_ctx_3$ = (common.context.AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", bean_ctx_3$, 3);
    }
  }
      out.write("\n\nfunction configure_table()\n{\n  this.COLUMN_MUST_BE_VISIBLE_JS = \"");
      out.print( common.util.StringUtils.escapeForJS(bean_ctx_3$.getMessage(ResourceList.TABLE_JAVASCRIPT_COLUMN_MUST_BE_VISIBLE).toString()) );
      // configure_table is invoked without new, so in non-strict script its this is the global
      // object, which CONFIGURE_TABLE then names.
      out.write("\";\n  return this;\n}\n\nvar  CONFIGURE_TABLE = configure_table();\n\n");
    } 
    catch (Throwable t) {
      if (out != null && out.getBufferSize() != 0)
      {
        out.clearBuffer();
      }
      // With no page context, the Throwable goes no further and the method returns normally.
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally {
      // Tag handlers are released last-in, first-out before the page context is returned to the
      // factory.
      while (!_jspx_resourceStack.empty())
      {
          ((javax.servlet.jsp.tagext.Tag) _jspx_resourceStack.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
