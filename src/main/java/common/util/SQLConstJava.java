package common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import common.context.AustinContext;

/** SQL texts and values that the program's classes build into their queries. */
public class SQLConstJava
{
    /** A date as users enter it (MM-dd-yyyy) in the form DBConst.getDateFormatStr compares (yyyy-MM-dd); other text unchanged. */
    public static String getComparatorDateFormat(AustinContext ctx, String date)
    {
        try
        {
            SimpleDateFormat in = new SimpleDateFormat("MM-dd-yyyy");
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(date));
        }
        catch (ParseException e)
        {
            return date;
        }
    }

    /** The current version of the rows of specs, nodes and their attributes. */
    private static final int CURRENT = 999999999;

    /**
     * The nodes under the node (of the dynamic selection being browsed) whose names are like the
     * search text (as the user typed it, '*' for any text): full name, node id, node type, in
     * the order of the hierarchy.
     */
    public static String specExplorerServerDynamicSelectionBrowseNodeQuery(String nodeId, String search)
    {
        return "SELECT nod_name, nod_id, nod_type FROM noh, nod WHERE noh_parent_node_id = " + StringUtils.checkInt(nodeId, -1)
            + " AND noh_next_version_id = " + CURRENT + " AND nod_id = noh_child_node_id AND nod_next_version_id = " + CURRENT
            + " AND UPPER(nod_name) LIKE '" + StringUtils.escapeSqlSearch(StringUtils.isEmpty(search) ? "*" : search) + "'"
            + " ORDER BY noh_order";
    }

    /** The node (of the spec, unless the spec is -1): node id, node name, spec name, spec id. */
    public static String specExplorerServerSearchQuery(int specId, int nodeId)
    {
        return "SELECT nod_id, nod_name, spc_name, spc_id FROM nod, spc WHERE nod_id = " + nodeId + " AND nod_next_version_id = " + CURRENT
            + " AND spc_id = nod_spec_id AND spc_next_version_id = " + CURRENT + (specId == -1 ? "" : " AND spc_id = " + specId);
    }

    /**
     * The FROM clause of a node query: the hierarchy (noh), the nodes' TYPE attribute (noa_type),
     * the further tables (separated by ',', or null), the specs (spc) when withSpec, and the nodes
     * (nod); with withLocalized each node's LOCALIZED attribute, when it has one, as the given
     * alias (noa_localized when null). The caller's WHERE joins noh, nod and noa_type.
     */
    public static String attributeSelectionGetNodesQueryStrGetFromSubClause(String moreTables, String localizedAlias,
        boolean withSpec, boolean withLocalized)
    {
        String alias = StringUtils.isEmpty(localizedAlias) ? "noa_localized" : localizedAlias;
        return " FROM noh, noa noa_type" + (StringUtils.isEmpty(moreTables) ? "" : ", " + moreTables) + (withSpec ? ", spc" : "")
            + ", nod" + (withLocalized ? " LEFT JOIN noa " + alias + " ON " + alias + ".noa_node_id = nod.nod_id AND " + alias
                + ".noa_name = 'LOCALIZED' AND " + alias + ".noa_next_version_id = " + CURRENT : "");
    }

    /**
     * The WHERE conditions that join the tables of the FROM clause above beyond those the caller
     * writes: none, as the LOCALIZED attribute is joined (outer) in the FROM clause itself.
     */
    public static String attributeSelectionGetNodesQueryStrGetWhereClauseJoins1()
    {
        return "";
    }
}
