/*
 * Serves a JavaScript fragment that defines the function attributegroup, which sets ten constants
 * to localized attribute and collection messages, and stores what it returns in the global
 * ATTRIBUTEGROUP. Each request first passes a one-time init check and gets a page context that
 * includes a session. If configured, it adds a Cache-Control header, then uses the session's "ctx"
 * bean to look up each message. Errors discard buffered output and are handed to the page context,
 * and the context is always released.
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

public class AttributeGroup_js_include extends HttpJspBase {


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
            // The static flag means _jspx_init, empty here, runs at most once across instances.
            // The check is repeated inside the lock so that two threads passing the first test
            // don't both run it.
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
            // The call asks for a session and an 8192-character autoflush buffer, and gives an
            // empty error page URL. So session below exists, and setHeader still works after the
            // blank lines because nothing has been flushed yet.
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
        // The configured text is concatenated verbatim. A value of "600" produces "max-age=600,
        // must-revalidate".
        response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
    }

    out.write('\n');
    // session-scoped context bean, created on first use
    common.context.AustinContext ctx = null;
    // Holding the session lock makes the lookup, creation and storing of "ctx" one step, so one
    // session never ends up with two beans. A ClassNotFoundException is rethrown as
    // InstantiationException, and any other failure becomes a ServletException with the cause
    // attached.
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
    // Each literal written here closes the previous property's string and opens the next one. The
    // prints in between fill each pair of quotes with a localized message.
    out.write("\n\nfunction attributegroup()\n{\n  this.ATTRIBUTE_PICKER_JS = \"");
    // The message's toString() result is passed through escapeForJS before it lands inside the
    // double-quoted literal.
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_ATTRIBUTE_PICKER).toString() ) );
    out.write("\";\n  this.ADDING_ATTRIBUTES_TO_COLLECTION_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_ADDING_ATTRIBUTES_TO_COLLECTION).toString() ) );
    out.write("\";\n  this.DELETING_ATTRIBUTES_FROM_COLLECTION_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_DELETING_ATTRIBUTES_FROM_COLLECTION).toString() ) );
    out.write("\";\n  this.SPECS_IN_COLLECTION_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_SPECS_IN_COLLECTION).toString() ) );
    out.write("\";\n  this.REMOVE_SELECTED_SPECS_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_REMOVE_SELECTED_SPECS).toString() ) );
    out.write("\";\n  this.REMOVE_SELECTED_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_REMOVE_SELECTED).toString() ) );
    out.write("\";\n  this.ATTRIBUTES_IN_COLLECTION_FOR_SPEC_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_ATTRIBUTES_IN_COLLECTION_FOR_SPEC).toString() ) );
    out.write("\";\n  this.REMOVE_SELECTED_ATTRIBUTES_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_REMOVE_SELECTED_ATTRIBUTES).toString() ) );
    out.write("\";\n  this.REMOVE_ALL_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_REMOVE_ALL).toString() ) );
    out.write("\";\n  this.VIEW_ATTRIBUTES_IN_SPEC_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.ATTRIBUTE_JAVASCRIPT_VIEW_ATTRIBUTES_IN_SPEC).toString() ) );
    // Calling attributegroup() without new makes this the global object in non-strict script. The
    // ten constants therefore become globals, and ATTRIBUTEGROUP points at that object.
    out.write("\";\n  return this;\n}\n\nvar  ATTRIBUTEGROUP = attributegroup();\n\n");
        } catch (Throwable t) {
            // A writer whose buffer size is 0 is not cleared. Otherwise the partly written
            // function is dropped so that only the error handling's output follows.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagStack.empty()) {
                ((javax.servlet.jsp.tagext.Tag)_jspx_tagStack.pop()).release();
            }
            // Skipped only when the failure came before the factory was obtained. Otherwise the
            // page context is returned even when an exception escaped.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
