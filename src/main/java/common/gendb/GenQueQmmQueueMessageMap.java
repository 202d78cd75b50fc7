package common.gendb;

/** A row of tque_qmm_queue_message_map: a message type that one queue has. */
public class GenQueQmmQueueMessageMap
{
    protected int qmm_queue_id;
    protected int qmm_msg_type_id;

    protected GenQueQmmQueueMessageMap()
    {
    }

    public GenQueQmmQueueMessageMap(int queueId, int msgTypeId)
    {
        qmm_queue_id = queueId;
        qmm_msg_type_id = msgTypeId;
    }

    public int getMsgTypeId()
    {
        return qmm_msg_type_id;
    }
}
