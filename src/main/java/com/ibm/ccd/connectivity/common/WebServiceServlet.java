package com.ibm.ccd.connectivity.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import common.context.AustinContext;
import common.error.AustinException;
import common.logger.Logger;
import common.util.StringUtils;

/**
 * Answers the calls of the web services at /services/<name>: as the user of the session or the
 * one named by the username, password and company_code parameters, the deployed web service of
 * the name of that user's company runs its implementation script on the request's body (the
 * message parameter of a form) and answers what the script wrote. "?wsdl" answers the service's
 * WSDL document.
 */
public class WebServiceServlet extends HttpServlet
{
    private static final Logger LOG = Logger.getLogger("webservices");

    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String body = body(request);
        String name = StringUtils.checkString(request.getPathInfo(), "/");
        name = name.substring(1);
        response.setContentType("text/xml; charset=UTF-8");
        AustinContext ctx = context(request);
        if (ctx == null)
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not logged in (give username, password and company_code)");
            return;
        }
        try
        {
            ctx.getDBContext().useTransaction();
            WebService ws = WebService.getWebServiceByName(ctx, name);
            if (ws == null || !ws.isDeployed())
            {
                ctx.getDBContext().rollback();
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "There is no deployed web service " + name);
                return;
            }
            String answer;
            if (request.getParameter("wsdl") != null || "wsdl".equalsIgnoreCase(request.getQueryString()))
            {
                com.ibm.ccd.docstore.interfaces.IDoc wsdl = ctx.getDocStoreMgr().get(ws.getWsdlDocPath(), false);
                answer = (wsdl == null) ? "" : wsdl.getContent();
            }
            else
            {
                answer = ws.invoke(request, response, body);
            }
            ctx.getDBContext().commit();
            response.getWriter().write(answer);
        }
        catch (AustinException e)
        {
            ctx.getDBContext().rollback();
            LOG.error("web service " + name, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error: " + e.getMessage());
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }

    /** The message parameter of a form, else the request's body; "" for none. */
    private static String body(HttpServletRequest request) throws IOException
    {
        String type = StringUtils.checkString(request.getContentType(), "").toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded") || type.startsWith("multipart/")
            || !"POST".equalsIgnoreCase(request.getMethod()))
        {
            return StringUtils.checkString(request.getParameter("message"), "");
        }
        InputStream in = request.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf))
        {
            bytes.write(buf, 0, n);
        }
        String charset = (request.getCharacterEncoding() == null) ? "UTF-8" : request.getCharacterEncoding();
        return bytes.toString(charset);
    }

    /** The session's logged-in context, or one logged in from the request's parameters; null if neither. */
    private static AustinContext context(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        Object sessionCtx = (session == null) ? null : session.getAttribute("ctx");
        if (sessionCtx instanceof AustinContext && ((AustinContext) sessionCtx).getSecurityContext().isValid())
        {
            return (AustinContext) sessionCtx;
        }
        AustinContext ctx = new AustinContext();
        ctx.initializeContextFromRequest(request);
        return ctx.getSecurityContext().isValid() ? ctx : null;
    }
}
