package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The attribute values of the categories, table tctg_cab_category_attributes. */
public class GenCtgCabCategoryAttributesTable extends GenTable
{
    public static void insert(AustinContext ctx, GenCtgCabCategoryAttributes row) throws SQLException
    {
        insertRow(ctx, "tctg_cab_category_attributes", row);
    }

    /** The values of the category, by node id. */
    public static GenCtgCabCategoryAttributes[] getByCategory(AustinContext ctx, int categoryId) throws SQLException
    {
        return select(ctx, GenCtgCabCategoryAttributes.class,
            "select * from tctg_cab_category_attributes where cab_category_id = ? order by cab_node_id", categoryId);
    }

    /** Removes the values of the category. */
    public static int deleteByCategory(AustinContext ctx, int categoryId) throws SQLException
    {
        return update(ctx, "delete from tctg_cab_category_attributes where cab_category_id = ?", categoryId);
    }
}
