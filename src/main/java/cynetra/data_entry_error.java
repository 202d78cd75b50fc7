/*
 * Renders a short data-entry error message, chosen by the "error" request parameter, with a link
 * back to the catalog console. It sets no-cache headers and fetches or creates the session-scoped
 * AustinContext, which is used here only to build that link. Any error value other than the two
 * known ones produces no message text, only the surrounding comment and blank lines.
 */
package cynetra;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;

import java.beans.Beans;
import java.io.IOException;
import java.io.Writer;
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

public class data_entry_error extends HttpJspBase
{

    public data_entry_error()
    {
        // Logger for the "jsp.renderer" category, created once per servlet instance.
        logger = Logger.getLogger("jsp.renderer");
    }

    /**
     * Writes the message for one of two codes: "outOfMemory" (the session was aborted by an
     * out-of-memory error) or "widgetNotFound" (the session was aborted earlier). Each adds an
     * anchor to the catalog console URL from Tools.getURL. Calling equals on the constant handles
     * a missing parameter: null matches neither branch and nothing is written.
     */
    private void doBody(Writer out, HttpServletRequest request, AustinContext const_ctx)
        throws Exception
    {
        String error = request.getParameter("error");
        if("outOfMemory".equals(error))
        {
            out.write("The latest data entry operation has caused an out of memory error. The system has aborted this data entry session.<p>");
            out.write((new StringBuffer()).append("Click <a href='").append(Tools.getURL(const_ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE)).append("'> here </a> to return to catalog console page.").toString());
        } else
        if("widgetNotFound".equals(error))
        {
            out.write("This data entry session has previously been aborted by the system.");
            out.write((new StringBuffer()).append("Click <a href='").append(Tools.getURL(const_ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE)).append("'> here </a> to return to the catalog console page.").toString());
        }
    }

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
        JspWriter _jspx_out = null;
        Stack _jspx_TagStack = new Stack();
        try
        {
            // Double-checked flag so _jspx_init runs once, on the first request, under a lock on
            // the servlet instance.
            if(!_jspx_inited)
            {
                synchronized(this)
                {
                    if(!_jspx_inited)
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session and an 8192-char buffer; an empty error page URL is passed.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write("<!-- \n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Systems.\n--> \n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            HttpServletResponse httpServletResponse = response;
            // No-cache headers; setDateHeader with 0 sends the epoch as Expires, a date already
            // past, so the page is not served from cache.
            httpServletResponse.setHeader("Pragma", "No-Cache");
            HttpServletResponse httpServletResponse1 = response;
            httpServletResponse1.setDateHeader("Expires", 0L);
            HttpServletResponse httpServletResponse2 = response;
            httpServletResponse2.setHeader("Cache-Control", "no-Cache");
            out.write("\n\n");
            out.write("\n\n\n\n");
            out.write("\n\n");
            AustinContext const_ctx = null;
            int _jspx_synch0_1 = 0;
            // Looks up or creates session attribute "ctx" (scope 3 is SESSION_SCOPE) under the
            // session lock. A creation failure surfaces as ServletException and reaches
            // handlePageException.
            synchronized(session)
            {
                const_ctx = (AustinContext)pageContext.getAttribute("ctx", 3);
                if(const_ctx == null)
                {
                    _jspx_synch0_1 = 1;
                    try
                    {
                        const_ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch(ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch(Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", const_ctx, 3);
                }
            }
            out.write("\n");
            // Both branches call doBody with the same arguments, so the mode parameter does not
            // change the output.
            if("mainWindow".equals(request.getParameter("mode")))
                doBody(out, request, const_ctx);
            else
                doBody(out, request, const_ctx);
            out.write("\n\n\n");
            out.write("\n");
        }
        catch(Throwable t)
        {
            // Discards unsent buffered output, then lets handlePageException forward to an error
            // page or rethrow.
            if(out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if(pageContext != null)
                pageContext.handlePageException(t);
        }
        finally
        {
            // Releases any tag handlers left on the stack and returns the page context to the
            // factory on every path.
            for(; !_jspx_TagStack.empty(); ((Tag)_jspx_TagStack.pop()).release());
            if(_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }

    /**
     * Page id for the data-entry error page.
     */
    static int subMenu = ResourceList.PAGE_OBJ_DATA_ENTRY_ERROR;
    private static boolean _jspx_inited = false;
    Logger logger;

}
