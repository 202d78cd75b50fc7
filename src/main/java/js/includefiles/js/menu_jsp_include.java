/*
 * Serves a JavaScript snippet that defines a menu() function, which fills string properties with
 * localized labels, and sets MENU to its result. Each request first sets up a page context and
 * writer. It then adds a browser caching header if configuration asks for one. Next it fetches or
 * creates the session's AustinContext and writes each message from it, escaped, between double
 * quotes in the script. Any failure clears buffered output and is handed to the page context, and
 * the page context is released in every case.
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

/**
 * All of the work happens in _jspService; the single static flag is shared by every instance of
 * this class.
 */
public class menu_jsp_include extends HttpJspBase {


  /**
   * Becomes true after the first request has run _jspx_init; because it is static, one flag serves
   * the whole class.
   */
  private static boolean _jspx_inited = false;

  /**
   * Hook run once before the first request is served; its body is empty here.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Writes the script for one request, in a fixed order. The page context and writer come first
   * because every later step uses them. The header comes next, while the response is still
   * uncommitted. Then the bean is obtained, and finally the script text is written.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {


    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    Stack jspx_iHandleStack_0 = new Stack();


    try {
      // The outer test skips the lock once init is done; the inner test stops a thread that waited
      // on the lock from running init a second time.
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
      // The arguments give no error page URL, require a session (so getSession below returns one
      // that can be locked on), set an 8192-character buffer and flush automatically when it
      // fills.
      pageContext = _jspxFactory.getPageContext(this, request, response, "",true,8192,true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      // Only blank lines are written before the header. They sit in the 8192-character buffer, so
      // the response is not yet committed and setHeader still takes effect.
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
	    // When max_js_timeout is absent, the default "0" applies and no header is sent. For a
	    // value of 3600, the header reads max-age=3600, must-revalidate. The value is inserted as
	    // given, without a number check.
	    response.setHeader("Cache-Control", new StringBuffer("max-age=").append(Configuration.getValue("max_js_timeout", "0")).append(", must-revalidate").toString());
       }
        out.write("\n");
          // Reuse the session-scoped AustinContext bean, creating it on first use.
          AustinContext ctx = null;
          // Locking the session makes the lookup and the creation one step, so two parallel
          // requests of the same session cannot each build and store their own bean.
          synchronized (session) {
            ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null) {

              // Beans.instantiate loads the class by name through this class's loader. Both
              // exceptions thrown here fall into the outer catch and reach handlePageException; a
              // missing class surfaces as an InstantiationException carrying only the message.
              try {
                ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
              } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
              } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
              }

              // Stored under "ctx" in session scope, so later requests of this session find it in
              // the lookup above and skip creation.
              pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
          }

        // Every label follows the same pattern. The key is looked up in ctx, converted with
        // toString, passed through StringUtils.escapeForJS and printed between the double quotes
        // that the surrounding writes open and close. Adding a label takes one write for the
        // property name and opening quote and one print for the value.
        out.write("\n\nfunction menu()\n{\n  this.EDIT_ALL_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_EDIT_ALL).toString()) );
        out.write("\";\n  this.DELETE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DELETE).toString()) );
        out.write("\";\n  this.CUT_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_CUT).toString()) );
        out.write("\";\n  this.COPY_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_COPY).toString()) );
        out.write("\";\n  this.REMOVE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_REMOVE).toString()) );
        out.write("\";\n  this.PASTE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_PASTE).toString()) );
        out.write("\";\n  this.INSERT_BEFORE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_INSERT_BEFORE).toString()) );
        out.write("\";\n  this.ENABLE_USER_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_ENABLE_USER).toString()) );
        out.write("\";\n  this.DISABLE_USER_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DISABLE_USER).toString()) );
        out.write("\";\n  this.REFRESH_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_REFRESH).toString()) );
        out.write("\";\n  this.CATALOG_ATTRIBUTES_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_CATALOG_ATTRIBUTES).toString()) );
        out.write("\";\n  this.HIERARCHY_ATTRIBUTES_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_HIERARCHY_ATTRIBUTES).toString()) );
        out.write("\";\n  this.RICH_SEARCH_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_RICH_SEARCH).toString()) );
        out.write("\";\n  this.CATALOG_VIEWS_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_CATALOG_VIEWS).toString()) );
        out.write("\";\n  this.CATALOG_PREVIEW_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_CATALOG_PREVIEW).toString()) );
        out.write("\";\n  this.SEARCH_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_SEARCH).toString()) );
        out.write("\";\n  this.EXPORTS_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_EXPORTS).toString()) );
        out.write("\";\n  this.IMPORTS_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_IMPORTS).toString()) );
        out.write("\";\n  this.ROLLBACK_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_ROLLBACK).toString()) );
        out.write("\";\n  this.DIFFERENCES_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DIFFERENCES).toString()) );
        out.write("\";\n  this.QUERY_CATALOG_ACTIVITY_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_QUERY_CATALOG_ACTIVITY).toString()) );
        out.write("\";\n  this.BROWSE_IN_LIST_VIEW_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_BROWSE_IN_LIST_VIEW).toString()) );
        out.write("\";\n  this.INHERITANCE_RULES_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_INHERITANCE_RULES).toString()) );
        out.write("\";\n  this.NEW_SPEC_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_NEW_SPEC).toString()) );
        out.write("\";\n  this.ADD_ITEM_JS = \"");
        // From here on, the keys come from the CATEGORY and GENERAL groups of ResourceList instead
        // of CATALOG; the pattern is unchanged.
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATEGORY_JAVASCRIPT_ADD_ITEM).toString()) );
        out.write("\";\n  this.ADD_CATEGORY_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATEGORY_JAVASCRIPT_ADD_CATEGORY).toString()) );
        out.write("\";\n  this.LOADING_ITEM_TEMPLATE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_LOADING_ITEM_TEMPLATE).toString()) );
        out.write("\";\n  this.LOADING_CATEGORY_TEMPLATE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_LOADING_CATEGORY_TEMPLATE).toString()) );
        out.write("\";\n  this.DELETE_HIERARCHY_NODE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_DELETE_HIERARCHY_NODE).toString()) );
        out.write("\";\n  this.ERROR_OCCURRED_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ERROR_OCCURRED).toString()) );
        out.write("\";\n  this.REORDER_LIKE_NODES_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_REORDER_LIKE_NODES).toString()) );
        out.write("\";\n  this.CATEGORY_BEFORE_CATEGORY_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CATEGORY_BEFORE_CATEGORY).toString()) );
        out.write("\";\n  this.ERROR_IN_REORDER_OPERATION_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ERROR_IN_REORDER_OPERATION).toString()) );
        out.write("\";\n  this.FROM_THIS_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_FROM_THIS).toString()) );
        out.write("\";\n  this.VIEW_ALL_RECORDS_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_VIEW_ALL_RECORDS).toString()) );
        out.write("\";\n  this.VIEW_MY_RECORDS_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_VIEW_MY_RECORDS).toString()) );
        out.write("\";\n  this.RECORDS_NOT_YET_RESERVED_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_RECORDS_NOT_YET_RESERVED).toString()) );
        out.write("\";\n  this.ALL_RECORDS_RESERVED_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ALL_RECORDS_RESERVED).toString()) );
        out.write("\";\n  this.ADD_USER_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ADD_USER).toString()) );
        out.write("\";\n  this.REMOVE_NODE_FROM_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_REMOVE_NODE_FROM).toString()) );
        out.write("\";\n  this.REMOVE_NODE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_REMOVE_NODE).toString()) );
        out.write("\";\n  this.WANT_TO_DELETE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_WANT_TO_DELETE).toString()) );
        out.write("\";\n  this.WANT_TO_MOVE_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_WANT_TO_MOVE).toString()) );
        out.write("\";\n  this.WANT_TO_COPY_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_WANT_TO_COPY).toString()) );
        out.write("\";\n  this.WANT_TO_REORDER_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_WANT_TO_REORDER).toString()) );
        // Closes the last string and makes menu() return its object, then assigns that result to
        // MENU when the script runs.
        out.write("\";\n  return this;\n}\n\nvar  MENU = menu();\n\n");
    } catch (Throwable t) {
      // Any partial script in the buffer is discarded so that the error handling's output is not
      // mixed with it; with a zero-size buffer there is nothing to clear.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      // handlePageException receives every Throwable from the try block, including the exceptions
      // raised while creating the bean.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {

    while (!jspx_iHandleStack_0.empty()) ((Tag)jspx_iHandleStack_0.pop()).release();
      // Runs on success and failure alike. The null check covers failures before the factory was
      // obtained; otherwise the page context is handed back to the factory at the end of the
      // request.
      if(_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
