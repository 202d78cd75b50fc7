/*
 * Stores, lists and removes the item specs of categories in tctg_cis_category_item_spec through
 * the inherited GenTable helpers; each row pairs a category with one item spec for one catalog.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The item specs of the categories by catalog, table tctg_cis_category_item_spec. */
public class GenCtgCisCategoryItemSpecTable extends GenTable
{
    public static void insert(AustinContext ctx, GenCtgCisCategoryItemSpec row) throws SQLException
    {
        insertRow(ctx, "tctg_cis_category_item_spec", row);
    }

    /**
     * Ordered by item spec id, then catalog id, so one spec's catalogs come together.
     */
    public static GenCtgCisCategoryItemSpec[] getByCategory(AustinContext ctx, int categoryId) throws SQLException
    {
        return select(ctx, GenCtgCisCategoryItemSpec.class,
            "select * from tctg_cis_category_item_spec where cis_category_id = ? order by cis_item_spec_id, cis_catalog_id", categoryId);
    }

    /**
     * Removes every row of the category, whatever its spec or catalog.
     */
    public static int deleteByCategory(AustinContext ctx, int categoryId) throws SQLException
    {
        return update(ctx, "delete from tctg_cis_category_item_spec where cis_category_id = ?", categoryId);
    }
}
