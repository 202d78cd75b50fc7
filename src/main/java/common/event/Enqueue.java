package common.event;

import common.audit.AuditLog;
import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;

/**
 * Records the events of the program as usage events of the context's company and user, and in
 * the audit log: the event's name and the message that describes it (the other values the
 * callers pass are named in that message). UsageXML groups the event names into the usages that the usage pages count.
 */
public class Enqueue
{
    public static final String DB_QUERY_EXECUTED = "DB_QUERY_EXECUTED";
    public static final String ROLE_ADDED = "ROLE_ADDED";
    public static final String ROLE_MODIFIED = "ROLE_MODIFIED";
    public static final String ROLE_DELETED = "ROLE_DELETED";
    public static final String ROLE_OBGS_DELETED = "ROLE_OBGS_DELETED";
    public static final String REQUEST_APPROVED = "REQUEST_APPROVED";
    public static final String REQUEST_CANCELLED = "REQUEST_CANCELLED";
    public static final String REQUEST_REJECTED = "REQUEST_REJECTED";
    public static final String CATALOG_ADDED = "CATALOG_ADDED";
    public static final String DATA_SOURCE_ADDED = "DATA_SOURCE_ADDED";
    public static final String DATA_SOURCE_MODIFIED = "DATA_SOURCE_MODIFIED";
    public static final String TRIGGER_SCRIPT_INVOKED = "TRIGGER_SCRIPT_INVOKED";
    public static final String CATEGORY_TREE_MAP_MODIFIED = "CATEGORY_TREE_MAP_MODIFIED";
    public static final String CATEGORY_TREE_MAP_DELETED = "CATEGORY_TREE_MAP_DELETED";

    /** A database statement was run by hand; the description is the statement. */
    public static void enQueueDbQueryExecuted(AustinContext ctx, String statement) throws AustinException
    {
        record(ctx, DB_QUERY_EXECUTED, statement);
    }

    public static void enQueueRoleAdded(AustinContext ctx, String message, String roleName) throws AustinException
    {
        record(ctx, ROLE_ADDED, message);
    }

    public static void enQueueRoleModified(AustinContext ctx, String message, String roleName) throws AustinException
    {
        record(ctx, ROLE_MODIFIED, message);
    }

    public static void enQueueRoleDeleted(AustinContext ctx, String message, String roleName)
    {
        // called after the role's rows are gone, where the pages expect no error: an event that
        // cannot be recorded is logged
        try
        {
            record(ctx, ROLE_DELETED, message);
        }
        catch (AustinException e)
        {
            common.logger.Logger.getLogger("event").error("Cannot record " + ROLE_DELETED + " " + roleName, e);
        }
    }

    /** The access control groups of a role were taken from it. */
    public static void enQueueRoleObgsDeleted(AustinContext ctx, String message, String roleName)
    {
        // called after the role's rows are gone, where the pages expect no error: an event that
        // cannot be recorded is logged
        try
        {
            record(ctx, ROLE_OBGS_DELETED, message);
        }
        catch (AustinException e)
        {
            common.logger.Logger.getLogger("event").error("Cannot record " + ROLE_OBGS_DELETED + " " + roleName, e);
        }
    }

    public static void enQueueRequestApproved(AustinContext ctx, String message, String companyId, String userId) throws AustinException
    {
        record(ctx, REQUEST_APPROVED, message);
    }

    public static void enQueueRequestCancelled(AustinContext ctx, String message, String companyId, String userId) throws AustinException
    {
        record(ctx, REQUEST_CANCELLED, message);
    }

    public static void enQueueRequestRejected(AustinContext ctx, String message, String companyId, String userId) throws AustinException
    {
        record(ctx, REQUEST_REJECTED, message);
    }

    public static void enQueueCatalogAdded(AustinContext ctx, String message, String catalogName) throws AustinException
    {
        record(ctx, CATALOG_ADDED, message);
    }

    public static void enQueueDataSourceAdded(AustinContext ctx, String message, String dataSourceName) throws AustinException
    {
        record(ctx, DATA_SOURCE_ADDED, message);
    }

    public static void enQueueDataSourceModified(AustinContext ctx, String message, String dataSourceName) throws AustinException
    {
        record(ctx, DATA_SOURCE_MODIFIED, message);
    }

    /** A trigger script was run through the invoker: by whom, which script, when. */
    public static void enQueueTriggerScriptInvoked(AustinContext ctx, String message, String invokedBy, String scriptPath,
        String invokedAt, String parameters) throws AustinException
    {
        record(ctx, TRIGGER_SCRIPT_INVOKED, message);
    }

    /** A hierarchy map between two category trees (names, then ids) was deleted. */
    public static void enQueueCategoryTreeMapDeleted(AustinContext ctx, String message, String srcName, String dstName,
        String srcId, String dstId) throws AustinException
    {
        record(ctx, CATEGORY_TREE_MAP_DELETED, message);
    }

    /** A hierarchy map between two category trees (ids, then names) was changed. */
    public static void enQueueCategoryTreeMapModified(AustinContext ctx, String message, String srcId, String dstId,
        String srcName, String dstName, String mapId) throws AustinException
    {
        record(ctx, CATEGORY_TREE_MAP_MODIFIED, message);
    }

    /**
     * Puts the event on the queue: its usage event and audit log entry are written on a connection
     * of their own, so that an event a page queues after its commit is not undone by the clean-up
     * that rolls back what the page left open.
     */
    private static void record(AustinContext ctx, String eventName, String message) throws AustinException
    {
        AustinException[] failure = new AustinException[1];
        Thread writer = new Thread(() ->
        {
            try
            {
                QueryExec.insertUsageEvent(ctx, eventName, message);
                AuditLog.record(ctx, eventName, message);
            }
            catch (AustinException e)
            {
                failure[0] = e;
            }
            finally
            {
                ctx.getDBContext().cleanUp();
            }
        });
        writer.start();
        try
        {
            writer.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null)
        {
            throw failure[0];
        }
    }
}
