package common.gendb;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import common.context.AustinContext;

/** The messages of the queues, table tque_msg_message. */
public class GenQueMsgMessageTable extends GenTable
{
    public static GenQueMsgMessage getByCompanyAndId(AustinContext ctx, int companyId, int messageId)
        throws SQLException
    {
        return selectOne(ctx, GenQueMsgMessage.class,
            "select * from tque_msg_message where msg_company_id = ? and msg_message_id = ?", companyId, messageId);
    }

    /**
     * The company's messages of a queue (-1 for every queue) that arrived between the dates (null
     * for no bound), the latest first.
     */
    public static GenQueMsgMessage[] getByCompanyQueueAndDates(AustinContext ctx, int companyId, int queueId,
        Date from, Date to) throws SQLException
    {
        StringBuilder sql = new StringBuilder("select * from tque_msg_message where msg_company_id = ?");
        List<Object> params = new ArrayList<Object>();
        params.add(Integer.valueOf(companyId));
        if (queueId != -1)
        {
            sql.append(" and msg_queue_id = ?");
            params.add(Integer.valueOf(queueId));
        }
        if (from != null)
        {
            sql.append(" and msg_arrival_time >= ?");
            params.add(from);
        }
        if (to != null)
        {
            sql.append(" and msg_arrival_time < ?");
            params.add(new Date(to.getTime() + 24L * 60 * 60 * 1000)); // the "to" day itself is searched too
        }
        sql.append(" order by msg_arrival_time desc, msg_message_id desc");
        return select(ctx, GenQueMsgMessage.class, sql.toString(), params.toArray());
    }

    /** The messages of every company that wait to be processed, the oldest first. */
    public static GenQueMsgMessage[] getProcessable(AustinContext ctx) throws SQLException
    {
        return select(ctx, GenQueMsgMessage.class,
            "select * from tque_msg_message where msg_processable = 'TRUE' order by msg_message_id");
    }

    /** Inserts the row under a new id, which it stores in the row and returns. */
    public static int insert(AustinContext ctx, GenQueMsgMessage row) throws SQLException
    {
        row.msg_message_id = nextId(ctx, "seq_que_msg");
        insertRow(ctx, "tque_msg_message", row);
        return row.msg_message_id;
    }

    /** Stores the message's paths and its processable flag. */
    public static int updateProcessed(AustinContext ctx, GenQueMsgMessage row) throws SQLException
    {
        return update(ctx, "update tque_msg_message set msg_doc_path = ?, msg_protocol_rsp_path = ?, "
            + "msg_processable = ? where msg_company_id = ? and msg_message_id = ?", row.msg_doc_path,
            row.msg_protocol_rsp_path, row.msg_processable, row.msg_company_id, row.msg_message_id);
    }
}
