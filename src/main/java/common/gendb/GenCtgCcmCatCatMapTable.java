package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The hierarchy maps (category onto category), table tctg_ccm_cat_cat_map. */
public class GenCtgCcmCatCatMapTable extends GenTable
{
    /** The current mappings of the source hierarchy onto the destination one, by source category. */
    public static GenCtgCcmCatCatMap[] getByTrees(AustinContext ctx, int srcCtrId, int dstCtrId) throws SQLException
    {
        return select(ctx, GenCtgCcmCatCatMap.class, "select * from tctg_ccm_cat_cat_map where ccm_src_ctr_id = ?"
            + " and ccm_dst_ctr_id = ? and ccm_next_version_id = 999999999 order by ccm_src_cat_id, ccm_dst_cat_id",
            srcCtrId, dstCtrId);
    }

    public static void insert(AustinContext ctx, GenCtgCcmCatCatMap row) throws SQLException
    {
        insertRow(ctx, "tctg_ccm_cat_cat_map", row);
    }

    /** Removes the mappings of the source category onto the destination hierarchy. */
    public static int delBySrcCategory(AustinContext ctx, int srcCtrId, int srcCatId, int dstCtrId) throws SQLException
    {
        return update(ctx, "delete from tctg_ccm_cat_cat_map where ccm_src_ctr_id = ? and ccm_src_cat_id = ? and ccm_dst_ctr_id = ?",
            srcCtrId, srcCatId, dstCtrId);
    }

    /** Removes the map of the source hierarchy onto the destination one. */
    public static int delByTrees(AustinContext ctx, int srcCtrId, int dstCtrId) throws SQLException
    {
        return update(ctx, "delete from tctg_ccm_cat_cat_map where ccm_src_ctr_id = ? and ccm_dst_ctr_id = ?", srcCtrId, dstCtrId);
    }
}
