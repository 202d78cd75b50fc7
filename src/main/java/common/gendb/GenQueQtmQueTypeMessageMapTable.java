/*
 * Reads the message types that every queue of a protocol has, and deletes them by type id; it
 * offers no insert.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The message types of the queue protocols, table tque_qtm_que_type_message_map. */
public class GenQueQtmQueTypeMessageMapTable extends GenTable
{
    /** The message types of every queue of the protocol (its MsgQueueProtocolEnum db name). */
    public static GenQueQtmQueTypeMessageMap[] getByQueueType(AustinContext ctx, String queueType) throws SQLException
    {
        // queueType is a protocol db name such as "HTTP", the kind of value stored in
        // mqu_protocol.
        return select(ctx, GenQueQtmQueTypeMessageMap.class,
            "select * from tque_qtm_que_type_message_map where qtm_queue_type = ? order by qtm_msg_type_id", queueType);
    }

    public static GenQueQtmQueTypeMessageMap getByMsgTypeIdAndQueueType(AustinContext ctx, String queueType,
        int msgTypeId) throws SQLException
    {
        // The arguments go protocol first and then type id, as in the where clause.
        return selectOne(ctx, GenQueQtmQueTypeMessageMap.class,
            "select * from tque_qtm_que_type_message_map where qtm_queue_type = ? and qtm_msg_type_id = ?", queueType,
            msgTypeId);
    }

    public static int delByMsgTypeId(AustinContext ctx, int msgTypeId) throws SQLException
    {
        // Only the type id filters the delete, so the type is removed from every protocol at once.
        return update(ctx, "delete from tque_qtm_que_type_message_map where qtm_msg_type_id = ?", msgTypeId);
    }
}
