/*
 * Names eleven requests the spec explorer server page handles, covering search, browsing, locales,
 * commit and node deletes and moves, and turns a request name back into its constant with
 * getEnumFromDbName.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The requests of the spec explorer server page (the request parameter doit); the page switches on num. */
public class SpecExplorerServerEnum extends NonLocalizedEnum
{
    public static final SpecExplorerServerEnum SEARCH_ENUM = new SpecExplorerServerEnum(0, "SEARCH", "SEARCH");
    public static final SpecExplorerServerEnum BROWSE_ENUM = new SpecExplorerServerEnum(1, "BROWSE", "BROWSE");
    public static final SpecExplorerServerEnum BROWSE_DYNAMIC_SELECTION_ENUM = new SpecExplorerServerEnum(2, "BROWSE_DYNAMIC_SELECTION", "BROWSE_DYNAMIC_SELECTION");
    public static final SpecExplorerServerEnum SEARCH_ATTR_GROUP_SPECS_ENUM = new SpecExplorerServerEnum(3, "SEARCH_ATTR_GROUP_SPECS", "SEARCH_ATTR_GROUP_SPECS");
    public static final SpecExplorerServerEnum GET_NODES_WITH_ATTR_GROUP_ENUM = new SpecExplorerServerEnum(4, "GET_NODES_WITH_ATTR_GROUP", "GET_NODES_WITH_ATTR_GROUP");
    public static final SpecExplorerServerEnum GET_LOCALES_ENUM = new SpecExplorerServerEnum(5, "GET_LOCALES", "GET_LOCALES");
    public static final SpecExplorerServerEnum COMMIT_ENUM = new SpecExplorerServerEnum(6, "COMMIT", "COMMIT");
    /**
     * No constant has num 7, so from here on num runs one ahead of the position in VALUES:
     * DELETE_NODE has num 8 at index 7, and MOVE_NODE_BEFORE has num 11 at index 10.
     */
    public static final SpecExplorerServerEnum DELETE_NODE_ENUM = new SpecExplorerServerEnum(8, "DELETE_NODE", "DELETE_NODE");
    public static final SpecExplorerServerEnum MOVE_NODE_UP_ENUM = new SpecExplorerServerEnum(9, "MOVE_NODE_UP", "MOVE_NODE_UP");
    public static final SpecExplorerServerEnum MOVE_NODE_DOWN_ENUM = new SpecExplorerServerEnum(10, "MOVE_NODE_DOWN", "MOVE_NODE_DOWN");
    public static final SpecExplorerServerEnum MOVE_NODE_BEFORE_ENUM = new SpecExplorerServerEnum(11, "MOVE_NODE_BEFORE", "MOVE_NODE_BEFORE");

    /**
     * Only names in this array resolve through getEnumFromDbName; a new request needs an entry
     * here and a num no other constant uses, since the page tells requests apart by num.
     */
    private static final SpecExplorerServerEnum[] VALUES = {SEARCH_ENUM, BROWSE_ENUM, BROWSE_DYNAMIC_SELECTION_ENUM,
        SEARCH_ATTR_GROUP_SPECS_ENUM, GET_NODES_WITH_ATTR_GROUP_ENUM, GET_LOCALES_ENUM, COMMIT_ENUM, DELETE_NODE_ENUM,
        MOVE_NODE_UP_ENUM, MOVE_NODE_DOWN_ENUM, MOVE_NODE_BEFORE_ENUM};

    private SpecExplorerServerEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static SpecExplorerServerEnum getEnumFromDbName(String db)
    {
        return (SpecExplorerServerEnum) findByDb(VALUES, db);
    }
}
