package com.ibm.ccd.connectivity.common;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.ibm.ccd.connectivity.interfaces.IMsgQueue;
import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.MsgQueueProtocolEnum;
import common.enum_.gen.ScriptContextEnum;
import common.error.AustinException;
import common.gendb.GenQueMquQueue;
import common.gendb.GenQueMquQueueTable;
import common.gendb.GenQueMsgMessage;
import common.gendb.GenQueMsgMessageTable;
import common.interpreter.engine.Script;
import common.util.StringUtils;

/**
 * The message queues of the context's company: makes, changes and finds queues, takes in their
 * messages (the content and the response are documents of the document store) and processes a
 * message with the queue's script. The queuemanager service (QueueManagerSvc) processes the
 * messages that are marked processable.
 */
public class QueueManager
{
    /** The document store folder of the queues' messages and responses, one sub-folder per queue. */
    static final String MESSAGES_DIR = "/queue_messages/";

    private final AustinContext ctx;

    public QueueManager(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** Makes a queue of the company; the name must be given and be new in the company. */
    public IMsgQueue createMsgQueue(String name, String desc, MsgQueueProtocolEnum protocol, String syncScriptPath)
        throws AustinException
    {
        check(-1, name, protocol);
        try
        {
            GenQueMquQueue row = new GenQueMquQueue(ctx.getCompanyId(), name.trim(), desc, protocol.db,
                StringUtils.checkString(syncScriptPath, ""));
            GenQueMquQueueTable.insert(ctx, row);
            return new MsgQueue(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Changes the company's queue; its name must be given and be no other queue's. With no id (-1)
     * the queue of the name is changed.
     */
    public void updateMsgQueue(int queueId, String name, String desc, MsgQueueProtocolEnum protocol,
        String syncScriptPath) throws AustinException
    {
        if (queueId == GenQueMquQueueTable.QUEUE_ID_DEFAULT_VALUE && name != null)
        {
            IMsgQueue named = getMsgQueueByName(name.trim());
            queueId = (named == null) ? queueId : named.getId();
        }
        check(queueId, name, protocol);
        try
        {
            GenQueMquQueue row = GenQueMquQueueTable.getByCompanyAndId(ctx, ctx.getCompanyId(), queueId);
            if (row == null)
            {
                throw new AustinException("There is no queue " + queueId);
            }
            row.setName(name.trim());
            row.setDesc(desc);
            row.setProtocol(protocol.db);
            row.setSyncScriptPath(StringUtils.checkString(syncScriptPath, ""));
            GenQueMquQueueTable.update(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's queue with the id; null when it has none. */
    public IMsgQueue getMsgQueueById(int queueId) throws AustinException
    {
        try
        {
            GenQueMquQueue row = GenQueMquQueueTable.getByCompanyAndId(ctx, ctx.getCompanyId(), queueId);
            return (row == null) ? null : new MsgQueue(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's queue with the name; null when it has none. */
    public IMsgQueue getMsgQueueByName(String name) throws AustinException
    {
        try
        {
            GenQueMquQueue row = GenQueMquQueueTable.getByCompanyAndName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : new MsgQueue(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private void check(int queueId, String name, MsgQueueProtocolEnum protocol) throws AustinException
    {
        if (name == null || name.trim().length() == 0)
        {
            throw new AustinException("A queue needs a name");
        }
        if (protocol == null)
        {
            throw new AustinException("A queue needs a protocol");
        }
        IMsgQueue same = getMsgQueueByName(name.trim());
        if (same != null && same.getId() != queueId)
        {
            throw new AustinException("There is a queue " + name.trim() + " already");
        }
    }

    /**
     * Takes in a message on the queue as the context's user: stores its content in the document
     * store and records it, not yet processed.
     */
    public GenQueMsgMessage addMessage(IMsgQueue queue, String content) throws AustinException
    {
        try
        {
            GenQueMsgMessage msg = new GenQueMsgMessage(ctx.getCompanyId(), queue.getId(),
                ctx.getSecurityContext().getUserId(), new Date(), "FALSE");
            int id = GenQueMsgMessageTable.insert(ctx, msg);
            String path = MESSAGES_DIR + queue.getId() + "/message_" + id;
            ctx.getDocStoreMgr().create(path, true).setContent(content == null ? "" : content);
            msg.setDocPath(path);
            GenQueMsgMessageTable.updateProcessed(ctx, msg);
            return msg;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Processes the message: runs the queue's script (if it has one) with the message's content as
     * in, the message as current_message and the response as out, plus the extra variables; stores
     * what the script wrote as the message's response document and marks the message processed.
     * A script that fails gives its error as the response and throws after the message is stored.
     */
    public String processMessage(GenQueMsgMessage msg, Map extra) throws AustinException
    {
        try
        {
            GenQueMquQueue queue = GenQueMquQueueTable.getByCompanyAndId(ctx, msg.getCompanyId(), msg.getQueueId());
            if (queue == null)
            {
                throw new AustinException("There is no queue " + msg.getQueueId());
            }
            Message message = new Message(ctx, msg);
            String response;
            AustinException failure = null;
            String scriptPath = StringUtils.checkString(queue.getSyncScriptPath(), "");
            if (scriptPath.length() == 0)
            {
                response = "Message " + msg.getMessageId() + " received on queue " + queue.getName();
            }
            else
            {
                StringWriter sw = new StringWriter();
                try
                {
                    IDoc doc = ctx.getDocStoreMgr().get(scriptPath);
                    boolean jspLike = "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db));
                    Script script = Script.getScript(ctx, doc.getContentReader(), jspLike);
                    Map context = new HashMap();
                    if (extra != null)
                    {
                        context.putAll(extra);
                    }
                    PrintWriter out = new PrintWriter(sw);
                    context.put(ScriptContextEnum.IN_ENUM.db, new BufferedReader(new StringReader(message.getContent())));
                    context.put(ScriptContextEnum.OUT_ENUM.db, out);
                    context.put(ScriptContextEnum.CURRENT_MESSAGE_ENUM.db, message);
                    script.run(ctx, scriptPath, context);
                    out.flush();
                    response = sw.toString();
                }
                catch (AustinException e)
                {
                    failure = e;
                    response = "Error: " + e.getMessage();
                }
            }
            String rspPath = MESSAGES_DIR + msg.getQueueId() + "/response_" + msg.getMessageId();
            ctx.getDocStoreMgr().create(rspPath, true).setContent(response);
            msg.setProtocolRspPath(rspPath);
            msg.setProcessable("FALSE");
            GenQueMsgMessageTable.updateProcessed(ctx, msg);
            if (failure != null)
            {
                throw failure;
            }
            return response;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * The company's messages of the queue with the id ("" for every queue) that arrived between
     * the dates (as users enter or the database writes them; "" for no bound), the latest first.
     */
    public static GenQueMsgMessage[] getMessagesFromQueue(AustinContext ctx, String queueId, String fromDate,
        String toDate) throws AustinException
    {
        try
        {
            return GenQueMsgMessageTable.getByCompanyQueueAndDates(ctx, ctx.getCompanyId(),
                StringUtils.checkInt(queueId, -1), date(ctx, fromDate), date(ctx, toDate));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The date the user entered, in the program's time; null for none. */
    private static Date date(AustinContext ctx, String value)
    {
        if (value == null || value.trim().length() == 0)
        {
            return null;
        }
        Date d = ctx.getDateContext().parseDate(value.trim());
        return (d == null) ? null : ctx.getDateContext().addDateForJava(d);
    }
}
