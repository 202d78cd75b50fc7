/*
 * Reads and writes the companies' message queues, matching each lookup, update and delete on the
 * company id as well as on the queue id or name. insert takes the id that nextId gives for
 * seq_que_mqu, writes it into the row and then stores the row. Deleting a queue also removes its
 * messages and its links in tque_qmm_queue_message_map, but only after the queue row itself was
 * deleted.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The message queues of the companies, table tque_mqu_queue. */
public class GenQueMquQueueTable extends GenTable
{
    public static final int QUEUE_ID_DEFAULT_VALUE = -1;
    public static final String NAME_DEFAULT_VALUE = "";
    public static final String DESC_DEFAULT_VALUE = "";
    /**
     * The protocol default is a protocol db name, the same kind of value getProtocol returns; the
     * other text defaults are empty strings.
     */
    public static final String PROTOCOL_DEFAULT_VALUE = "HTTP";
    public static final String SYNC_SCRIPT_PATH_DEFAULT_VALUE = "";

    /** The company's queues by name. */
    public static GenQueMquQueue[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        // Sorting on upper(mqu_name) ignores case, so "alpha" comes before "Beta".
        return select(ctx, GenQueMquQueue.class,
            "select * from tque_mqu_queue where mqu_company_id = ? order by upper(mqu_name)", companyId);
    }

    public static GenQueMquQueue getByCompanyAndId(AustinContext ctx, int companyId, int queueId) throws SQLException
    {
        return selectOne(ctx, GenQueMquQueue.class,
            "select * from tque_mqu_queue where mqu_company_id = ? and mqu_queue_id = ?", companyId, queueId);
    }

    public static GenQueMquQueue getByCompanyAndName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenQueMquQueue.class,
            "select * from tque_mqu_queue where mqu_company_id = ? and mqu_name = ?", companyId, name);
    }

    /** Inserts the row under a new id, which it stores in the row and returns. */
    public static int insert(AustinContext ctx, GenQueMquQueue row) throws SQLException
    {
        // The id is stored in the caller's row before the insert, so the row holds it even if
        // insertRow then throws.
        row.mqu_queue_id = nextId(ctx, "seq_que_mqu");
        insertRow(ctx, "tque_mqu_queue", row);
        return row.mqu_queue_id;
    }

    public static int update(AustinContext ctx, GenQueMquQueue row) throws SQLException
    {
        // Only the four editable columns change; the company id and queue id act as the key, so a
        // row whose company id does not match the stored one changes nothing.
        return update(ctx, "update tque_mqu_queue set mqu_name = ?, mqu_desc = ?, mqu_protocol = ?, "
            + "mqu_sync_script_path = ? where mqu_company_id = ? and mqu_queue_id = ?",
            row.mqu_name, row.mqu_desc, row.mqu_protocol, row.mqu_sync_script_path, row.mqu_company_id,
            row.mqu_queue_id);
    }

    /** Deletes the company's queue with its messages and its own message type links. */
    public static int delByCompanyAndId(AustinContext ctx, int companyId, int queueId) throws SQLException
    {
        // The count of deleted queue rows decides whether the dependent rows are removed.
        int n = update(ctx, "delete from tque_mqu_queue where mqu_company_id = ? and mqu_queue_id = ?", companyId,
            queueId);
        // When no queue matched (n is 0), no messages or links are touched, so a wrong company id
        // leaves that queue's messages in place.
        if (n > 0)
        {
            update(ctx, "delete from tque_msg_message where msg_company_id = ? and msg_queue_id = ?", companyId, queueId);
            // This table is filtered by queue id alone, and the returned count covers only the
            // queue rows.
            update(ctx, "delete from tque_qmm_queue_message_map where qmm_queue_id = ?", queueId);
        }
        return n;
    }
}
