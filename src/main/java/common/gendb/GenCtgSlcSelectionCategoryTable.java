/*
 * Stores the categories picked whole into static selections, keyed only by selection id, with one
 * row per category written by insert and read back sorted by category id.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The categories picked whole into static selections, table tctg_slc_selection_category. */
public class GenCtgSlcSelectionCategoryTable extends GenTable
{
    public static int insert(AustinContext ctx, GenCtgSlcSelectionCategory row) throws SQLException
    {
        return insertRow(ctx, "tctg_slc_selection_category", row);
    }

    /**
     * Clears every category row of the selection; to replace a selection's set, this must run
     * before the new inserts, or the old rows stay beside them.
     */
    public static int deleteBySelection(AustinContext ctx, int selectionId) throws SQLException
    {
        return update(ctx, "delete from tctg_slc_selection_category where slc_selection_id = ?", selectionId);
    }

    /** The categories of the selection, by category id. */
    public static GenCtgSlcSelectionCategory[] getBySelection(AustinContext ctx, int selectionId) throws SQLException
    {
        return select(ctx, GenCtgSlcSelectionCategory.class, "select * from tctg_slc_selection_category where slc_selection_id = ?"
            + " order by slc_category_id", selectionId);
    }
}
