package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/**
 * The spec nodes of the attribute collections, table tctg_agn_attr_group_node; a current row has
 * next version CURRENT_VERSION, a row taken away is deleted.
 */
public class GenCtgAgnAttrGroupNodeTable extends GenTable
{
    public static final int CURRENT_VERSION = 999999999;

    /** Listed one by one. */
    public static final String LISTED = "L";
    /** The whole spec, dynamically (on the spec's root node). */
    public static final String ROOT = "R";
    /** Taken out of a spec taken in dynamically. */
    public static final String NOT_INCLUDED = "N";

    public static int insert(AustinContext ctx, GenCtgAgnAttrGroupNode row) throws SQLException
    {
        return insertRow(ctx, "tctg_agn_attr_group_node", row);
    }

    /** The collection's current rows. */
    public static GenCtgAgnAttrGroupNode[] getByGroup(AustinContext ctx, int groupId) throws SQLException
    {
        return select(ctx, GenCtgAgnAttrGroupNode.class,
            "select * from tctg_agn_attr_group_node where agn_attr_group_id = ? and agn_next_version_id = ?", groupId, CURRENT_VERSION);
    }

    /** The collection's current rows of the spec. */
    public static GenCtgAgnAttrGroupNode[] getByGroupAndSpec(AustinContext ctx, int groupId, int specId) throws SQLException
    {
        return select(ctx, GenCtgAgnAttrGroupNode.class,
            "select * from tctg_agn_attr_group_node where agn_attr_group_id = ? and agn_spec_id = ? and agn_next_version_id = ?",
            groupId, specId, CURRENT_VERSION);
    }

    /** Takes away the collection's rows of the spec and node. */
    public static int delete(AustinContext ctx, int groupId, int specId, int nodeId) throws SQLException
    {
        return update(ctx, "delete from tctg_agn_attr_group_node where agn_attr_group_id = ? and agn_spec_id = ? and agn_node_id = ?",
            groupId, specId, nodeId);
    }

    /** Takes away the collection's rows of the spec. */
    public static int deleteBySpec(AustinContext ctx, int groupId, int specId) throws SQLException
    {
        return update(ctx, "delete from tctg_agn_attr_group_node where agn_attr_group_id = ? and agn_spec_id = ?", groupId, specId);
    }

    public static int deleteByGroup(AustinContext ctx, int groupId) throws SQLException
    {
        return update(ctx, "delete from tctg_agn_attr_group_node where agn_attr_group_id = ?", groupId);
    }
}
