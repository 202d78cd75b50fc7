package common.audit;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenAudAloAuditLog;
import common.gendb.GenAudAloAuditLogTable;

/**
 * An entry of the audit log: an event (EventXML name) that happened in a company, when, by which
 * user, with the message that describes it. The events the program reports are recorded here,
 * and the audit search and the events calendar read them back.
 */
public class AuditLog
{
    private final GenAudAloAuditLog row;

    private AuditLog(GenAudAloAuditLog row)
    {
        this.row = row;
    }

    public int getUserId()
    {
        return row.getUserId();
    }

    public String getEventName()
    {
        return row.getEventName();
    }

    public String getDescription()
    {
        return row.getDescription();
    }

    /** The time of the event as the database writes it (yyyy-MM-dd HH:mm:ss). */
    public String getTimestamp()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(row.getTimestamp());
    }

    /** Records an event of the context's company and user, now. */
    public static void record(AustinContext ctx, String eventName, String description) throws AustinException
    {
        try
        {
            GenAudAloAuditLogTable.insert(ctx, ctx.getCompanyId(), eventName, ctx.getSecurityContext().getUserId(), new Date(),
                description);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot record the event " + eventName, e);
        }
    }

    /**
     * The company's entries from (inclusive) to the end of the day to, oldest first: of the user only when
     * the user id is valid (not -1), of the named events only when names are given.
     */
    public static AuditLog[] getAuditLogs(AustinContext ctx, int companyId, int userId, String[] eventNames, Date from, Date to)
        throws AustinException
    {
        try
        {
            GenAudAloAuditLog[] rows = GenAudAloAuditLogTable.getByUserEventsAndPeriod(ctx, companyId, userId, eventNames, from,
                new Date(to.getTime() + 24L * 60 * 60 * 1000)); // the "to" day itself is searched too
            AuditLog[] logs = new AuditLog[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                logs[i] = new AuditLog(rows[i]);
            }
            return logs;
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the audit log", e);
        }
    }
}
