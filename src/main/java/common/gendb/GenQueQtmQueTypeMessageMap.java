package common.gendb;

/** A row of tque_qtm_que_type_message_map: a message type that every queue of a protocol has. */
public class GenQueQtmQueTypeMessageMap
{
    protected String qtm_queue_type;
    protected int qtm_msg_type_id;

    protected GenQueQtmQueTypeMessageMap()
    {
    }

    public int getMsgTypeId()
    {
        return qtm_msg_type_id;
    }
}
