/*
 * Forwards every request to the same-named page under /evlabex and renders nothing of its own. It
 * obtains a page context and writes a fixed HTML comment notice, then discards that output and
 * forwards. Any failure clears the buffer and is handed to the page context's exception handling.
 * Tag handlers and the page context are always released in the finally block.
 */
package administration;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class adm_view_document_content extends HttpJspBase
{


    public adm_view_document_content()
    {
    }

    public final void _jspx_init()
        throws JspException
    {
    }

    /**
     * Shared by all instances and requests: once true, later requests skip the init block without
     * taking a lock.
     */
    private static boolean _jspx_inited = false;

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        java.util.Stack _jspx_iterationStack = new java.util.Stack();
        try
        {
            if (!_jspx_inited)
            {
                // Double-checked: the outer test avoids locking on every request, and the inner
                // test stops two racing first requests from both running _jspx_init.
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
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL (""), a session is required, an 8192-byte output
            // buffer, and auto-flush.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
            // The buffered notice is discarded so that the forwarded page starts with an empty
            // body; clear() throws IOException if the buffer had already been flushed.
            out.clear();
            pageContext.forward((new StringBuffer()).append("/evlabex/adm_view_document_content.jsp").append("").toString());
        }
        catch (Throwable t)
        {
            out = _jspx_out;
            // Partial output is dropped before handlePageException so that error output is not
            // appended to half a page; if the page context was never obtained, the throwable is
            // not reported anywhere.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        }
        finally
        {
            // Pops and releases any tag handlers left on the stack; nothing here pushes one, so
            // the loop ends at once before the page context goes back to the factory.
            for (; !_jspx_iterationStack.empty(); ((javax.servlet.jsp.tagext.Tag)_jspx_iterationStack.pop()).release());
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
