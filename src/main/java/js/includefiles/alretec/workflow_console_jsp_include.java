/*
 * Serves a JavaScript fragment that defines the function workflow_console, which sets two message
 * constants to localized text, and stores what it returns in the global WORKFLOW_CONSOLE. Each
 * request runs the one-time init check, gets a page context with a session, and may set a
 * Cache-Control header from configuration. It then fetches or creates the session-wide "ctx" bean,
 * whose getMessage supplies both texts. Any throwable clears the buffered output and goes to the
 * page context's exception handling, and the page context is released in every case.
 */
package js.includefiles.alretec;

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

public class workflow_console_jsp_include extends HttpJspBase {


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
            // The flag is static, so once any instance has run _jspx_init it is skipped for all of
            // them; the lock is on this instance. _jspx_init has an empty body here.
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
            // The arguments give no error page URL, require a session, and ask for an
            // 8192-character buffer with autoflush. Because of the buffer, the blank lines written
            // next are still held when the header below is set.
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
        // The header is sent only when max_js_timeout holds something other than "0", and a
        // missing key also reads as "0". For example, "3600" yields "max-age=3600,
        // must-revalidate".
        response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
    }

    out.write('\n');
    // session-scoped context bean, created on first use
    common.context.AustinContext ctx = null;
    // Locking on the session stops two concurrent requests in one session from each creating and
    // storing a separate bean. Later requests find the bean already stored under "ctx" and reuse
    // it.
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
    // workflow_console() is called without new, so in non-strict script this is the global object.
    // The constants become global properties, and WORKFLOW_CONSOLE refers to that same object.
    out.write("\n\nfunction workflow_console()\n{\n  this.OPERATION_NOT_PERMITTED_ON_THIS_WORKFLOW_JS = \"");
    // The message is passed through escapeForJS before it is placed between the double quotes
    // written on either side of it.
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_OPERATION_NOT_PERMITTED_ON_THIS_WORKFLOW).toString() ) );
    out.write("\";\n  this.CONFIRM_DELETE_SELECTED_WORKFLOW_JS = \"");
    out.print( common.util.StringUtils.escapeForJS (ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_CONFIRM_DELETE_SELECTED_WORKFLOW).toString() ) );
    out.write("\";\n  return this;\n}\n\nvar  WORKFLOW_CONSOLE = workflow_console();\n\n");
        } catch (Throwable t) {
            // Buffered partial script is discarded before the throwable is handled. A writer with
            // buffer size 0 is not cleared.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagStack.empty()) {
                ((javax.servlet.jsp.tagext.Tag)_jspx_tagStack.pop()).release();
            }
            // The page context goes back to the factory even after an error. The factory is null
            // only if the failure came before it was obtained.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
