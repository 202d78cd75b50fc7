package common.event;

/**
 * The program's event types, by index: each event's name (as stored in the audit log and alerts),
 * group, level and the name of its description text; and the groups, with the short name their
 * check boxes are posted under (&lt;abbr&gt;_events) and the name of their text.
 */
public class EventXML
{
    /** The groups' names, as events and alerts store them. */
    public static final String[] groups = {
        "Catalog", "Hierarchy", "Data source", "Security", "Request", "Script", "Database", "Workflow"};

    /** The groups' short names. */
    public static final String[] groupsAbbr = {"ctg", "ctr", "dsc", "sec", "req", "scr", "dbq", "wfl"};

    /** The names of the groups' texts. */
    public static final String[] groupsIndex = {
        "EVENTS_GROUP_CATALOG", "EVENTS_GROUP_HIERARCHY", "EVENTS_GROUP_DATA_SOURCE", "EVENTS_GROUP_SECURITY",
        "EVENTS_GROUP_REQUEST", "EVENTS_GROUP_SCRIPT", "EVENTS_GROUP_DATABASE", "EVENTS_GROUP_WORKFLOW"};

    public static final String[] eventName = {
        "CATALOG_ADDED", "DB_TO_MKT",
        "CATEGORY_TREE_MAP_MODIFIED", "CATEGORY_TREE_MAP_DELETED",
        "DATA_SOURCE_ADDED", "DATA_SOURCE_MODIFIED",
        "ROLE_ADDED", "ROLE_MODIFIED", "ROLE_DELETED", "ROLE_OBGS_DELETED",
        "REQUEST_APPROVED", "REQUEST_REJECTED", "REQUEST_CANCELLED",
        "TRIGGER_SCRIPT_INVOKED",
        "DB_QUERY_EXECUTED",
        "WORKFLOW_STEP_ENTERED", "WORKFLOW_STEP_TIMED_OUT"};

    public static final String[] eventGroup = {
        groups[0], groups[0],
        groups[1], groups[1],
        groups[2], groups[2],
        groups[3], groups[3], groups[3], groups[3],
        groups[4], groups[4], groups[4],
        groups[5],
        groups[6],
        groups[7], groups[7]};

    /** The names of the events' description texts. */
    public static final String[] eventDesc = {
        "EVENTS_DESC_CATALOG_ADDED", "EVENTS_DESC_DB_TO_MKT",
        "EVENTS_DESC_CATEGORY_TREE_MAP_MODIFIED", "EVENTS_DESC_CATEGORY_TREE_MAP_DELETED",
        "EVENTS_DESC_DATA_SOURCE_ADDED", "EVENTS_DESC_DATA_SOURCE_MODIFIED",
        "EVENTS_DESC_ROLE_ADDED", "EVENTS_DESC_ROLE_MODIFIED", "EVENTS_DESC_ROLE_DELETED", "EVENTS_DESC_ROLE_OBGS_DELETED",
        "EVENTS_DESC_REQUEST_APPROVED", "EVENTS_DESC_REQUEST_REJECTED", "EVENTS_DESC_REQUEST_CANCELLED",
        "EVENTS_DESC_TRIGGER_SCRIPT_INVOKED",
        "EVENTS_DESC_DB_QUERY_EXECUTED",
        "EVENTS_DESC_WORKFLOW_STEP_ENTERED", "EVENTS_DESC_WORKFLOW_STEP_TIMED_OUT"};

    /** The events' levels, as the alert levels store them. */
    public static final String[] eventLevel = {
        "information", "information",
        "information", "warning",
        "information", "information",
        "system", "system", "warning", "warning",
        "information", "warning", "warning",
        "system",
        "system",
        "information", "error"};

    /** The index of the catalog to catalog export event. */
    public static final int DB_TO_MKT = 1;

    /** The index of an event by its name, or -1. */
    public static int getEventId(String name)
    {
        for (int i = 0; i < eventName.length; i++)
        {
            if (eventName[i].equals(name))
            {
                return i;
            }
        }
        return -1;
    }
}
