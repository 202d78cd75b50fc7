package common.event;

/**
 * The usages the program counts per company, each with the events that make it up: an entry is
 * "usage|event,event,...". The events are recorded by Enqueue.
 */
public class UsageXML
{
    public static final String[] usgEvtMap = {
        "DB_QUERY|DB_QUERY_EXECUTED",
        "ROLES|ROLE_ADDED,ROLE_MODIFIED,ROLE_DELETED,ROLE_OBGS_DELETED",
        "REQUESTS|REQUEST_APPROVED,REQUEST_CANCELLED,REQUEST_REJECTED",
        "CATALOGS|CATALOG_ADDED",
        "DATA_SOURCES|DATA_SOURCE_ADDED,DATA_SOURCE_MODIFIED",
        "TRIGGER_SCRIPTS|TRIGGER_SCRIPT_INVOKED",
        "HIERARCHY_MAPS|CATEGORY_TREE_MAP_MODIFIED,CATEGORY_TREE_MAP_DELETED",
    };

    /** The events of the usage (its internal name), or none. */
    static String[] getEvents(String usage)
    {
        for (int i = 0; i < usgEvtMap.length; i++)
        {
            int bar = usgEvtMap[i].indexOf('|');
            if (usgEvtMap[i].substring(0, bar).equals(usage))
            {
                return usgEvtMap[i].substring(bar + 1).split(",");
            }
        }
        return new String[0];
    }
}
