package common.gendb;

import java.util.Date;

/**
 * A row of tque_msg_message: a message that arrived on a queue. Its content and the response the
 * queue's script gave are documents of the document store; a processable message ("TRUE") waits
 * for the queue manager to process it (again).
 */
public class GenQueMsgMessage
{
    protected int msg_message_id = -1;
    protected int msg_company_id;
    protected int msg_queue_id;
    protected int msg_user_id;
    protected Date msg_arrival_time;
    protected String msg_doc_path;
    protected String msg_protocol_rsp_path;
    protected String msg_processable;

    protected GenQueMsgMessage()
    {
    }

    public GenQueMsgMessage(int companyId, int queueId, int userId, Date arrivalTime, String processable)
    {
        msg_company_id = companyId;
        msg_queue_id = queueId;
        msg_user_id = userId;
        msg_arrival_time = arrivalTime;
        msg_processable = processable;
    }

    public int getMessageId()
    {
        return msg_message_id;
    }

    public int getCompanyId()
    {
        return msg_company_id;
    }

    public int getQueueId()
    {
        return msg_queue_id;
    }

    /** The user the message came in as, whom the queue manager acts for. */
    public int getUserId()
    {
        return msg_user_id;
    }

    public Date getArrivalTime()
    {
        return msg_arrival_time;
    }

    /** The document store path of the message's content. */
    public String getDocPath()
    {
        return msg_doc_path;
    }

    /** The document store path of the response to the message; null before it is processed. */
    public String getProtocolRspPath()
    {
        return msg_protocol_rsp_path;
    }

    public void setDocPath(String docPath)
    {
        msg_doc_path = docPath;
    }

    public void setProtocolRspPath(String protocolRspPath)
    {
        msg_protocol_rsp_path = protocolRspPath;
    }

    /** "TRUE" asks the queue manager to process the message. */
    public void setProcessable(String processable)
    {
        msg_processable = processable;
    }
}
