/*
 * Serves a JavaScript snippet defining catalogexplorer(), which sets forty-two localized catalog
 * and general interface messages as properties, and assigns its result to CATALOGEXPLORER. The
 * request path obtains a page context and writer from the default JSP factory and may set a
 * Cache-Control header from the max_js_timeout setting. It then takes the context object stored in
 * the session as "ctx", creating and storing one if absent. Every message is fetched from that
 * context, escaped and printed between fixed script fragments. Errors clear the buffer and go to
 * the page context's exception handling, and the page context is released in finally.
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

/*
 * Emits a JavaScript object holding the localized strings used by the
 * catalog explorer script.
 */
public class catalogExplorer_jsp_include extends HttpJspBase {

  /**
   * Shared by all instances because it is static; once true, requests skip the synchronized init
   * check entirely.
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

    Stack _jspx_iHelperStack = new Stack();

    try {
      // The unsynchronized test keeps the lock off the common path; the second test inside the
      // lock avoids rerunning init for a request that waited while another set the flag.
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
      // Arguments are no error page URL, a required session, an 8192-character buffer and
      // autoflush; requiring the session means getSession below returns one to lock on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      // These newlines go into the buffer, not straight to the client, which is why the
      // Cache-Control header can still be added afterwards.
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

        // The setting defaults to "0", meaning no header; any other value is inserted as is, so
        // "600" produces "max-age=600, must-revalidate" and the browser may reuse the script for
        // that many seconds before asking again.
        if(!Configuration.getValue("max_js_timeout", "0").equals("0")) {
          response.setHeader("Cache-Control","max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
        }

      out.write("\n");

AustinContext ctx = null;
// Locking the session serialises the lookup and creation so two simultaneous requests of the same
// session end up sharing one context instead of each storing its own.
synchronized(session){
                if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null){
                                                          try {
                                                                  // Beans.instantiate works through this servlet's
                                                                  // class loader and may look for a serialized
                                                                  // instance under the class name before constructing
                                                                  // a new one.
                                                                  ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                                                          } catch (ClassNotFoundException exc) {
                                                                  // A missing class becomes an InstantiationException
                                                                  // and any other failure a ServletException; both are
                                                                  // thrown inside the outer try and so end in the
                                                                  // Throwable handler below, not in this method's
                                                                  // callers.
                                                                  throw new InstantiationException(exc.getMessage());
                                                          } catch (Exception exc) {
                                                                  throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                                                          }
                                                    // Stored only after a successful creation, so a
                                                    // failed attempt leaves the attribute unset and the
                                                    // next request tries again.
                                                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
}

      // Each write closes the previous property's string with a quote and semicolon and opens the
      // next one, so a new property needs its name in one write fragment and its value print right
      // after it.
      out.write("\n\nfunction catalogexplorer()\n{\n  this.INVALID_ACTION_PASSED_JS = \"");
      // Escaping is there so message text cannot end the double-quoted literal early; a null from
      // getMessage would throw at toString and be handled in the catch block.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_INVALID_ACTION_PASSED).toString()) );
      out.write("\";\n  this.DESTINATION_CATEGORY_ALREADY_CONTAINS_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DESTINATION_CATEGORY_ALREADY_CONTAINS).toString()) );
      out.write("\";\n  this.DESTINATION_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DESTINATION).toString()) );
      out.write("\";\n  this.ALREADY_CONTAINS_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_ALREADY_CONTAINS).toString()) );
      out.write("\";\n  this.MOVING_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_MOVING).toString()) );
      out.write("\";\n  this.REORDER_LIKE_NODES_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_REORDER_LIKE_NODES).toString()) );
      out.write("\";\n  this.BEFORE_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_BEFORE).toString()) );
      out.write("\";\n  this.AND_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_AND).toString()) );
      out.write("\";\n  this.CAN_NOT_REORDER_NODE_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_CAN_NOT_REORDER_NODE).toString()) );
      out.write("\";\n  this.REORDER_WITHIN_SIBLINGS_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_REORDER_WITHIN_SIBLINGS).toString()) );
      out.write("\";\n  this.REORDERING_NODE_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_REORDERING_NODE).toString()) );
      out.write("\";\n  this.DELETING_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DELETING).toString()) );
      out.write("\";\n  this.REMOVING_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_REMOVING).toString()) );
      out.write("\";\n  this.ERROR_IN_SEARCH_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_ERROR_IN_SEARCH).toString()) );
      out.write("\";\n  this.NO_OPTIONS_AVAILABLE_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_NO_OPTIONS_AVAILABLE).toString()) );
      out.write("\";\n  this.LOCKED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_LOCKED).toString()) );
      out.write("\";\n  this.SELECTED_TREE_NOT_VALID_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_SELECTED_TREE_NOT_VALID).toString()) );
      out.write("\";\n  this.NO_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_NO).toString()) );
      out.write("\";\n  this.FOUND_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_FOUND).toString()) );
      out.write("\";\n  this.MAXIMUM_COUNT_EXCEEDED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_MAXIMUM_COUNT_EXCEEDED).toString()) );
      out.write("\";\n  this.ONLY_THE_FIRST_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_ONLY_THE_FIRST).toString()) );
      out.write("\";\n  this.HAVE_BEEN_RETRIEVED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_HAVE_BEEN_RETRIEVED).toString()) );
      out.write("\";\n  this.SEARCH_ON_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_SEARCH_ON).toString()) );
      // A separate key from DESTINATION_CATEGORY_ALREADY_CONTAINS above, so the two properties can
      // hold different text.
      out.write("\";\n  this.DESTINATION_CATEGORY_ALREADY_CONTAINS1_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DESTINATION_CATEGORY_ALREADY_CONTAINS1).toString()) );
      out.write("\";\n  this.OR_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_OR).toString()) );
      // From here on the messages come from the GENERAL_ keys rather than the CATALOG_ ones; the
      // property names keep the same _JS suffix either way.
      out.write("\";\n  this.CATALOG_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CATALOG).toString()) );
      out.write("\";\n  this.SHOW_FILTER_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SHOW_FILTER).toString()) );
      out.write("\";\n  this.SHOW_SEARCH_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SHOW_SEARCH).toString()) );
      out.write("\";\n  this.HIDE_FILTER_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_HIDE_FILTER).toString()) );
      out.write("\";\n  this.HIDE_SEARCH_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_HIDE_SEARCH).toString()) );
      out.write("\";\n  this.LOADING_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_LOADING).toString()) );
      out.write("\";\n  this.VERSION_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_VERSION).toString()) );
      out.write("\";\n  this.CATEGORY_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CATEGORY).toString()) );
      out.write("\";\n  this.ITEM_SELECTION_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ITEM_SELECTION).toString()) );
      out.write("\";\n  this.POPULATED_CATEGORIES_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_POPULATED_CATEGORIES).toString()) );
      out.write("\";\n  this.ITEMS_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ITEMS).toString()) );
      out.write("\";\n  this.CATEGORIES_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CATEGORIES).toString()) );
      out.write("\";\n  this.SEARCH_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SEARCH).toString()) );
      out.write("\";\n  this.REFRESH_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_REFRESH).toString()) );
      out.write("\";\n  this.SEARCH_STRING_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SEARCH_STRING).toString()) );
      out.write("\";\n  this.ITEM_SEARCH_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ITEM_SEARCH).toString()) );
      out.write("\";\n  this.CATEGORY_SEARCH_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_CATEGORY_SEARCH).toString()) );
      // The function is called without new, so its this is the script's global this; the
      // properties land there and CATALOGEXPLORER refers to that same object.
      out.write("\";\n  return this;\n}\n\nvar  CATALOGEXPLORER = catalogexplorer();\n\n");
    } catch (Throwable t) {
      // Dropping buffered output avoids sending a partly written function whose string literal is
      // left open.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // With no page context, meaning the failure came before the factory supplied one, the
      // throwable is swallowed here.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iHelperStack.empty()) ((Tag)_jspx_iHelperStack.pop()).release();
      // Runs on success and failure alike, handing the page context back to the factory it came
      // from.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
