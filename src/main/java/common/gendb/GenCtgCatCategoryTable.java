package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The categories of the hierarchies, table tctg_cat_category. */
public class GenCtgCatCategoryTable extends GenTable
{
    public static GenCtgCatCategory getById(AustinContext ctx, int catId) throws SQLException
    {
        return selectOne(ctx, GenCtgCatCategory.class, "select * from tctg_cat_category where cat_id = ?", catId);
    }

    /** The root categories of a hierarchy, oldest first. */
    public static GenCtgCatCategory[] getRoots(AustinContext ctx, int ctrId) throws SQLException
    {
        return select(ctx, GenCtgCatCategory.class,
            "select * from tctg_cat_category where cat_ctr_id = ? and cat_parent_id is null order by cat_id", ctrId);
    }
}
