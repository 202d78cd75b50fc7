/*
 * Reads and maintains the links between single queues and message types; these are a queue's own
 * types, apart from the types that every queue of a protocol has through
 * tque_qtm_que_type_message_map.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The message types of single queues, table tque_qmm_queue_message_map. */
public class GenQueQmmQueueMessageMapTable extends GenTable
{
    /** The queue's own message types. */
    public static GenQueQmmQueueMessageMap[] getByQueue(AustinContext ctx, int queueId) throws SQLException
    {
        return select(ctx, GenQueQmmQueueMessageMap.class,
            "select * from tque_qmm_queue_message_map where qmm_queue_id = ? order by qmm_msg_type_id", queueId);
    }

    /**
     * The arguments go queue id first and then type id, the reverse of the order in the method
     * name.
     */
    public static GenQueQmmQueueMessageMap getByMsgTypeIdAndQueue(AustinContext ctx, int queueId, int msgTypeId)
        throws SQLException
    {
        return selectOne(ctx, GenQueQmmQueueMessageMap.class,
            "select * from tque_qmm_queue_message_map where qmm_queue_id = ? and qmm_msg_type_id = ?", queueId,
            msgTypeId);
    }

    public static int insert(AustinContext ctx, GenQueQmmQueueMessageMap row) throws SQLException
    {
        return insertRow(ctx, "tque_qmm_queue_message_map", row);
    }

    public static int delByMsgTypeId(AustinContext ctx, int msgTypeId) throws SQLException
    {
        // Only the type id filters the delete, so the type is unlinked from every queue of every
        // company.
        return update(ctx, "delete from tque_qmm_queue_message_map where qmm_msg_type_id = ?", msgTypeId);
    }
}
