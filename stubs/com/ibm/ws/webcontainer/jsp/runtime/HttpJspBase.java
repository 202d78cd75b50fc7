// Stand-in for the application server's JSP base class, which the precompiled pages extend.
// It runs the page's _jspService for each request, as a JSP container does; nothing more.
package com.ibm.ws.webcontainer.jsp.runtime;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

public abstract class HttpJspBase extends HttpServlet implements HttpJspPage
{
    public void jspInit()
    {
    }

    public void jspDestroy()
    {
    }

    public final void init() throws ServletException
    {
        jspInit();
    }

    public final void destroy()
    {
        jspDestroy();
    }

    protected void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        _jspService(request, response);
    }

    public abstract void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException;
}
