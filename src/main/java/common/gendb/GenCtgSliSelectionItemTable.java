/*
 * Stores the items picked into static selections, keyed only by selection id, with one row per
 * item written by insert and read back sorted by item id.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The items picked into static selections, table tctg_sli_selection_item. */
public class GenCtgSliSelectionItemTable extends GenTable
{
    public static int insert(AustinContext ctx, GenCtgSliSelectionItem row) throws SQLException
    {
        return insertRow(ctx, "tctg_sli_selection_item", row);
    }

    /**
     * Clears the selection's item rows; when replacing the set, call it before the new inserts, or
     * the old items remain alongside them.
     */
    public static int deleteBySelection(AustinContext ctx, int selectionId) throws SQLException
    {
        return update(ctx, "delete from tctg_sli_selection_item where sli_selection_id = ?", selectionId);
    }

    /** The items of the selection, by item id. */
    public static GenCtgSliSelectionItem[] getBySelection(AustinContext ctx, int selectionId) throws SQLException
    {
        return select(ctx, GenCtgSliSelectionItem.class, "select * from tctg_sli_selection_item where sli_selection_id = ?"
            + " order by sli_item_id", selectionId);
    }
}
