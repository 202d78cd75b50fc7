package com.ibm.ccd.connectivity.common;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
        String body = HTTPUtils.body(request);
        String name = StringUtils.checkString(request.getPathInfo(), "/");
        name = name.substring(1);
        response.setContentType("text/xml; charset=UTF-8");
        AustinContext ctx = HTTPUtils.context(request);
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
}
