/*
 * Serves a JavaScript snippet that defines organizationexplorer(), whose four string properties
 * hold localized labels, and sets ORGANIZATIONEXPLORER to its result. The request follows the same
 * sequence as the menu script: page context setup, an optional Cache-Control header from
 * max_js_timeout, and the session's AustinContext found or created under a session lock. The
 * escaped labels are written next, then errors are handled and the page context is released.
 */
package js.includefiles.js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.util.Configuration;
import common.util.StringUtils;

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
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class organizationExplorer_jsp_include extends HttpJspBase {


  /**
   * Static, so one flag records for the whole class that _jspx_init has run.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {


    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    Stack jspx_iHandleStack_0 = new Stack();


    try {
      // Double-checked, so only the first request takes the lock and runs init.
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
      // The page context requires a session and buffers 8192 characters, so the header below can
      // still be set after the leading blank lines.
      pageContext = _jspxFactory.getPageContext(this, request, response, "",true,8192,true);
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

	/* Let browsers cache the script for max_js_timeout seconds when it is configured. */


    if (!Configuration.getValue("max_js_timeout", "0").equals("0"))
       {
	    // The header is sent only when max_js_timeout is set to something other than "0"; a value
	    // of 600 yields max-age=600, must-revalidate.
	    response.setHeader("Cache-Control", new StringBuffer("max-age=").append(Configuration.getValue("max_js_timeout", "0")).append(", must-revalidate").toString());
       }
        out.write("\n");
          // Reuse the session-scoped AustinContext bean, creating it on first use.
          AustinContext ctx = null;
          // The session lock keeps parallel requests of one session from each creating a bean.
          synchronized (session) {
            ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null) {

              // Any exception thrown while creating the bean goes to the outer catch and then to
              // handlePageException.
              try {
                ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
              } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
              } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
              }

              pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
          }

        // Each label is looked up in ctx, escaped with StringUtils.escapeForJS and printed between
        // the double quotes that the neighbouring writes supply.
        out.write("\n\nfunction organizationexplorer()\n{\n  this.ORGANIZATION_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ORGANIZATION).toString()) );
        out.write("\";\n  this.USER_SEARCH_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_USER_SEARCH).toString()) );
        out.write("\";\n  this.USERS_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_USERS).toString()) );
        out.write("\";\n  this.ORGANIZATIONS_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ORGANIZATIONS).toString()) );
        // Closes the last string, returns the object and assigns it to ORGANIZATIONEXPLORER.
        out.write("\";\n  return this;\n}\n\nvar  ORGANIZATIONEXPLORER = organizationexplorer();\n\n");
    } catch (Throwable t) {
      // Drops partial script output before the error is handled.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {

    while (!jspx_iHandleStack_0.empty()) ((Tag)jspx_iHandleStack_0.pop()).release();
      // Runs whether or not the request failed, and only if the factory was obtained.
      if(_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
