/*
 * Handles a sign-out request. Each call to _jspService flags the session's LoginLogoutListener, if
 * one is stored, as logged out manually. It then invalidates the session and answers with a 302
 * redirect to /index.html. A page context from the default JspFactory supplies the session and the
 * output writer. Any throwable clears buffered output and is passed to the page context's
 * exception handling, and the finally block always returns the page context to the factory.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.locale.ResourceList;
import common.security.LoginLogoutListener;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * A JSP which signs-out the user from his session.
 */
public  class signout
                    extends HttpJspBase
                    
{

       static int subMenu =  ResourceList.PAGE_OBJ_SIGN_OUT;											
       static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/signout.jsp#1 $";
	static final String cvsTagName = "$Name: v3_2_0_0-071002 $";											

    public signout( )
    {
    }
		public final void _jspx_init()
			throws JspException
		{
		}

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;

        java.util.Stack _jspx_tagStack = new java.util.Stack();
        try
        {
            // The unlocked check avoids locking once setup is done, and the second check inside
            // the lock stops two threads from both running _jspx_init.
            if (!_jspx_inited)
            {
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
            // The arguments mean no error page, a session is required, there is an 8192-byte
            // buffer and autoflush is on, so the session used below is never null.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n--> \n\n");
out.write("\n\n\n\n\n\n\n");


// This must run before invalidate, because reading an attribute from an invalidated session throws
// IllegalStateException. A missing listener just skips the flag.
LoginLogoutListener listener = (LoginLogoutListener)session.getAttribute("LoginLogoutListener");
if ((listener != null))
    listener.setUserLoggedOutManually(true);

session.invalidate();
// A 302 status with a Location header sends the browser to /index.html.
response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
response.setHeader("Location", "/index.html");

out.write('\n');

        }
        catch( Throwable t )
        {
            // Clearing the buffer drops any partial page so the error output stands alone. This is
            // skipped when the buffer size is 0.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        }
        finally
        {   while (!_jspx_tagStack.empty()) ((Tag) _jspx_tagStack.pop()).release();
            // The page context is released on success and failure alike.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }




    /**
     * Shared by all instances, this flag stays false until the first request runs _jspx_init.
     */
    private static boolean _jspx_inited = false;
}
