/*
 * Serves a JavaScript fragment that defines the function attributepicker, which sets fourteen
 * constants to localized search and selection messages, and stores what it returns in the global
 * ATTRIBUTEPICKER. A request passes the one-time init check and gets a session-backed page
 * context. It may then send a Cache-Control header taken from max_js_timeout. Next it fetches or
 * creates the session's "ctx" bean and writes each message through it into the script. A throwable
 * clears buffered output and goes to the page context's handler, and the page context is released
 * in the finally block.
 */
package js.includefiles.js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.locale.ResourceList;
import common.util.Configuration;

import java.io.IOException;
import java.util.Stack;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class AttributePicker_js_include extends HttpJspBase {


    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        Stack _jspx_tagStack = new Stack();
        try {
            // The unsynchronized test avoids locking once init is done. The second test inside the
            // lock keeps _jspx_init, empty in this class, from running twice when requests race.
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
            // The arguments are no error page URL, session required, an 8192-character buffer, and
            // autoflush. That buffer is why the header set after the leading newlines is not too
            // late.
            pageContext = _jspxFactory.getPageContext(this, request, response, "",
                                                      true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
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

    //Set the expiry time if configed
    if ( !Configuration.getValue("max_js_timeout", "0").equals("0") )
    {
        // The value is looked up a second time and inserted as it is. For example, "1800" sends
        // "max-age=1800, must-revalidate".
        response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
    }

    out.write('\n');
    // session-scoped context bean, created on first use
    common.context.AustinContext ctx = null;
    // The lock covers the whole get-or-create sequence, so concurrent requests in one session
    // share the single bean stored under "ctx". Bean creation failures surface as
    // InstantiationException or ServletException, and both reach the catch below.
    synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                ctx = (common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }
    // The output alternates fixed text with printed messages. Each literal ends one quoted value
    // and begins the next this.NAME = " assignment.
    out.write("\n\nfunction attributepicker()\n{\n  this.NO_SEARCH_RESULTS_FOUND_JS = \"");
    // Every message comes from ctx.getMessage with a ResourceList key. Its text is passed through
    // escapeForJS before being placed inside the quotes.
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_NO_SEARCH_RESULTS_FOUND).toString() ) );
    out.write("\";\n  this.RESULT_SELECT_FROM_SPECS_TO_COLLECTION_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_RESULT_SELECT_FROM_SPECS_TO_COLLECTION).toString() ) );
    out.write("\";\n  this.PLEASE_SELECT_ATTRIBUTES_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_PLEASE_SELECT_ATTRIBUTES).toString() ) );
    out.write("\";\n  this.SEARCHING_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_SEARCHING).toString() ) );
    out.write("\";\n  this.SELECT_ALL_RESULTS_FOR_SPEC_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_SELECT_ALL_RESULTS_FOR_SPEC).toString() ) );
    out.write("\";\n  this.SELECT_ALL_RESULTS_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_SELECT_ALL_RESULTS).toString() ) );
    out.write("\";\n  this.SELECT_SPEC_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_SELECT_SPEC).toString() ) );
    out.write("\";\n  this.SELECT_RESULTS_FOR_LOCALIZED_ATTRIBUTE_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_SELECT_RESULTS_FOR_LOCALIZED_ATTRIBUTE).toString() ) );
    out.write("\";\n  this.SELECT_LOCALIZE_ATTRIBUTE_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_SELECT_LOCALIZE_ATTRIBUTE).toString() ) );
    out.write("\";\n  this.SELECT_ATTRIBUTE_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_SELECT_ATTRIBUTE).toString() ) );
    out.write("\";\n  this.ADD_SELECTED_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_ADD_SELECTED).toString() ) );
    out.write("\";\n  this.LOADING_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_LOADING).toString() ) );
    out.write("\";\n  this.SELECTED_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_SELECTED).toString() ) );
    out.write("\";\n  this.ALL_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_ALL).toString() ) );
    // attributepicker() runs without new, so in non-strict script this is the global object. All
    // fourteen constants become global properties, and ATTRIBUTEPICKER refers to that object.
    out.write("\";\n  return this;\n}\n\nvar  ATTRIBUTEPICKER = attributepicker();\n\n");
        } catch (Throwable t) {
            // The partial script in the buffer is thrown away so that the error handling's output
            // is not appended to it. A writer with buffer size 0 is skipped.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Only tags pushed onto this stack are released. Nothing in this method pushes one, so
            // the loop ends at once.
            while (!_jspx_tagStack.empty()) {
                ((javax.servlet.jsp.tagext.Tag)_jspx_tagStack.pop()).release();
            }
            // The factory is null only if the failure came before it was fetched. Otherwise the
            // page context is handed back on success and on error alike.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
