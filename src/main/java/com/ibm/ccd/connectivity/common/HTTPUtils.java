package com.ibm.ccd.connectivity.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.connectivity.interfaces.IMsgQueue;

import common.context.AustinContext;
import common.enum_.gen.ScriptContextEnum;
import common.error.AustinException;
import common.gendb.GenQueMsgMessage;
import common.gendb.GenWbsWtrTransaction;
import common.gendb.GenWbsWtrTransactionTable;
import common.logger.Logger;
import common.util.StringUtils;

/**
 * Messages that come in over HTTP (the invoke_queue page): the message is posted to a queue,
 * named by the queue_name or queue_id parameter, as the user of the session or the one named by
 * the username, password and company_code parameters. Its content is the message parameter or,
 * when the request is no form, the request's body. The message is stored and processed at once
 * with the queue's script, whose output is the answer; the exchange is recorded as a transaction.
 */
public class HTTPUtils
{
    private static final Logger LOG = Logger.getLogger("queuemanager");

    public static void handleIncomingHTTPMessage(HttpServletRequest request, HttpServletResponse response,
        JspWriter out) throws IOException
    {
        String content = body(request);
        AustinContext ctx = context(request);
        if (ctx == null)
        {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            out.write("Error: not logged in (give username, password and company_code)");
            return;
        }
        try
        {
            ctx.getDBContext().useTransaction();
            QueueManager mgr = new QueueManager(ctx);
            String queueName = StringUtils.checkString(request.getParameter("queue_name"), "");
            IMsgQueue queue = (queueName.length() > 0) ? mgr.getMsgQueueByName(queueName)
                : mgr.getMsgQueueById(StringUtils.checkInt(request.getParameter("queue_id"), -1));
            if (queue == null)
            {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                out.write("Error: there is no queue " + StringUtils.escapeForHTML(queueName.length() > 0 ? queueName
                    : StringUtils.checkString(request.getParameter("queue_id"), "")));
                return;
            }
            Date arrival = new Date();
            GenQueMsgMessage msg = mgr.addMessage(queue, content);
            Map extra = new HashMap();
            extra.put(ScriptContextEnum.HTTP_REQUEST_ENUM.db, request);
            extra.put(ScriptContextEnum.HTTP_RESPONSE_ENUM.db, response);
            String answer;
            boolean failed = false;
            try
            {
                answer = mgr.processMessage(msg, extra);
            }
            catch (AustinException e)
            {
                failed = true;
                answer = "Error: " + e.getMessage();
            }
            GenWbsWtrTransactionTable.insert(ctx, new GenWbsWtrTransaction(ctx.getCompanyId(), -1, arrival,
                msg.getDocPath(), msg.getProtocolRspPath()));
            ctx.getDBContext().commit();
            if (failed)
            {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            out.write(answer);
        }
        catch (Exception e)
        {
            ctx.getDBContext().rollback();
            LOG.error("invoke_queue", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            out.write("Error: " + e.getMessage());
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }

    /** The message parameter, or the body of a request that is no form; "" for none. */
    static String body(HttpServletRequest request) throws IOException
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
    static AustinContext context(HttpServletRequest request)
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
