/*
 * Stores, lists and removes the spec nodes of attribute collections in tctg_agd_attr_group_detail
 * through the helpers inherited from GenTable; the read and the delete both key on the collection
 * id alone.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The spec nodes the attribute collections hold, table tctg_agd_attr_group_detail (view agd). */
public class GenCtgAgdAttrGroupDetailTable extends GenTable
{
    public static int insert(AustinContext ctx, GenCtgAgdAttrGroupDetail row) throws SQLException
    {
        return insertRow(ctx, "tctg_agd_attr_group_detail", row);
    }

    /**
     * Lists the collection's rows ordered by spec id, then node id, so each spec's nodes come
     * together.
     */
    public static GenCtgAgdAttrGroupDetail[] getByGroup(AustinContext ctx, int groupId) throws SQLException
    {
        return select(ctx, GenCtgAgdAttrGroupDetail.class,
            "select * from tctg_agd_attr_group_detail where agd_attr_group_id = ? order by agd_spec_id, agd_node_id", groupId);
    }

    public static int deleteByGroup(AustinContext ctx, int groupId) throws SQLException
    {
        return update(ctx, "delete from tctg_agd_attr_group_detail where agd_attr_group_id = ?", groupId);
    }
}
