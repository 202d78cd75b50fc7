package common.event;

import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;

/** Records the events of the program as usage events of the context's company and user. */
public class Enqueue
{
    public static final String DB_QUERY_EXECUTED = "DB_QUERY_EXECUTED";

    /** A database statement was run by hand; the description is the statement. */
    public static void enQueueDbQueryExecuted(AustinContext ctx, String statement) throws AustinException
    {
        QueryExec.insertUsageEvent(ctx, DB_QUERY_EXECUTED, statement);
    }
}
