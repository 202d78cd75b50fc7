/*
 * Turns the rows of a query over tevt_acm_actionable_messages into GenEvtAcmActionableMessages
 * objects. process reads the cursor forward once, copies six columns by name into a new object per
 * row, and returns a typed array that is empty when nothing matched.
 */
package common.gendb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.db.IRsProcessor;

/**
 * The actionable messages of the companies' queues, table tevt_acm_actionable_messages. inst() is
 * the processor that makes the rows of a query over the table into GenEvtAcmActionableMessages[].
 */
public class GenEvtAcmActionableMessagesTable extends GenTable implements IRsProcessor
{
    private static final GenEvtAcmActionableMessagesTable INSTANCE = new GenEvtAcmActionableMessagesTable();

    public static GenEvtAcmActionableMessagesTable inst()
    {
        return INSTANCE;
    }

    public Object process(AustinContext ctx, ResultSet rs) throws SQLException
    {
        List<GenEvtAcmActionableMessages> rows = new ArrayList<GenEvtAcmActionableMessages>();
        while (rs.next())
        {
            GenEvtAcmActionableMessages row = new GenEvtAcmActionableMessages();
            // getInt gives 0 for an SQL NULL, so a null column and a stored 0 look the same.
            row.acm_id = rs.getInt("acm_id");
            row.acm_company_id = rs.getInt("acm_company_id");
            row.acm_queue_id = rs.getInt("acm_queue_id");
            row.acm_type = rs.getString("acm_type");
            row.acm_state = rs.getString("acm_state");
            row.acm_timestamp = rs.getTimestamp("acm_timestamp");
            rows.add(row);
        }
        // The sized array fixes the runtime type, so callers can cast the Object result to
        // GenEvtAcmActionableMessages[].
        return rows.toArray(new GenEvtAcmActionableMessages[rows.size()]);
    }
}
