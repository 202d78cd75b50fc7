package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/**
 * The spec nodes, table tctg_nod_node, with their attributes (tctg_noa_node_attribute) and their
 * places in the specs (tctg_noh_node_hierarchy).
 */
public class GenCtgNodNodeTable extends GenTable
{
    /** A new node id. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_nod");
    }

    public static int insertAll(AustinContext ctx, GenCtgNodNode node) throws SQLException
    {
        return insertRow(ctx, "tctg_nod_node", node);
    }

    /** The node of the company as it was at the version (next version as given), or null. */
    public static GenCtgNodNode getByIdVersion(AustinContext ctx, int companyId, int nodeId, int versionId, int nextVersionId)
        throws SQLException
    {
        return selectOne(ctx, GenCtgNodNode.class,
            "select * from tctg_nod_node where nod_id = ? and nod_company_id in (?, -2) and nod_version_id <= ? and nod_next_version_id >= ?"
            + " order by nod_version_id desc", nodeId, companyId, versionId, nextVersionId);
    }

    /** The current nodes that the spec's hierarchy holds (its own and shared ones). */
    public static GenCtgNodNode[] getBySpec(AustinContext ctx, int specId) throws SQLException
    {
        return select(ctx, GenCtgNodNode.class,
            "select * from tctg_nod_node where nod_next_version_id = ? and (nod_spec_id = ? or nod_id in"
            + " (select noh_child_node_id from tctg_noh_node_hierarchy where noh_spec_id = ? and noh_next_version_id = ?))",
            GenCtgSpcSpecificationTable.CURRENT_VERSION, specId, specId, GenCtgSpcSpecificationTable.CURRENT_VERSION);
    }

    /** The current attributes of the nodes of the spec's hierarchy, rows [node id, name, value]. */
    public static String[][] getAttributesBySpec(AustinContext ctx, int specId) throws SQLException
    {
        Attr[] rows = select(ctx, Attr.class,
            "select noa_node_id, noa_name, noa_value from tctg_noa_node_attribute where noa_next_version_id = ? and noa_node_id in"
            + " (select nod_id from tctg_nod_node where nod_spec_id = ? union"
            + " select noh_child_node_id from tctg_noh_node_hierarchy where noh_spec_id = ? and noh_next_version_id = ?)"
            + " order by noa_node_id, noa_name, noa_value",
            GenCtgSpcSpecificationTable.CURRENT_VERSION, specId, specId, GenCtgSpcSpecificationTable.CURRENT_VERSION);
        String[][] result = new String[rows.length][];
        for (int i = 0; i < rows.length; i++)
        {
            result[i] = new String[] {Integer.toString(rows[i].noa_node_id), rows[i].noa_name, rows[i].noa_value};
        }
        return result;
    }

    /** The spec's current hierarchy, rows [parent node id, child node id], in order. */
    public static int[][] getHierarchy(AustinContext ctx, int specId) throws SQLException
    {
        Hier[] rows = select(ctx, Hier.class,
            "select noh_parent_node_id, noh_child_node_id from tctg_noh_node_hierarchy where noh_spec_id = ? and noh_next_version_id = ?"
            + " order by noh_parent_node_id, noh_order", specId, GenCtgSpcSpecificationTable.CURRENT_VERSION);
        int[][] result = new int[rows.length][];
        for (int i = 0; i < rows.length; i++)
        {
            result[i] = new int[] {rows[i].noh_parent_node_id, rows[i].noh_child_node_id};
        }
        return result;
    }

    public static int insertAttribute(AustinContext ctx, int nodeId, String name, String value, int versionId)
        throws SQLException
    {
        return update(ctx, "insert into tctg_noa_node_attribute (noa_node_id, noa_name, noa_value, noa_version_id, noa_next_version_id)"
            + " values (?, ?, ?, ?, ?)", nodeId, name, value, versionId, GenCtgSpcSpecificationTable.CURRENT_VERSION);
    }

    public static int insertHierarchy(AustinContext ctx, int specId, int parentId, int childId, int order, int versionId)
        throws SQLException
    {
        return update(ctx, "insert into tctg_noh_node_hierarchy (noh_spec_id, noh_parent_node_id, noh_child_node_id, noh_order,"
            + " noh_version_id, noh_next_version_id) values (?, ?, ?, ?, ?, ?)",
            specId, parentId, childId, order, versionId, GenCtgSpcSpecificationTable.CURRENT_VERSION);
    }

    /** A node attribute row. */
    static class Attr
    {
        int noa_node_id;
        String noa_name;
        String noa_value;
    }

    /** A hierarchy row. */
    static class Hier
    {
        int noh_parent_node_id;
        int noh_child_node_id;
    }
}
