package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The categories of the hierarchies, table tctg_cat_category. */
public class GenCtgCatCategoryTable extends GenTable
{
    /** The category id that stands for none. */
    public static final int ID_DEFAULT_VALUE = -1;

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

    /** All categories of a hierarchy, oldest first. */
    public static GenCtgCatCategory[] getByTree(AustinContext ctx, int ctrId) throws SQLException
    {
        return select(ctx, GenCtgCatCategory.class, "select * from tctg_cat_category where cat_ctr_id = ? order by cat_id", ctrId);
    }

    /** The child categories of a category, oldest first. */
    public static GenCtgCatCategory[] getChildren(AustinContext ctx, int catId) throws SQLException
    {
        return select(ctx, GenCtgCatCategory.class, "select * from tctg_cat_category where cat_parent_id = ? order by cat_id", catId);
    }

    /** Stores a new category; a null parent makes a root category. */
    public static void insert(AustinContext ctx, int id, int companyId, int ctrId, Integer parentId, String name, String code)
        throws SQLException
    {
        update(ctx, "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name, cat_code)"
            + " values (?, ?, ?, ?, ?, ?)", id, companyId, ctrId, parentId, name, code);
    }

    /** Deletes the category's row. */
    public static int delete(AustinContext ctx, int id) throws SQLException
    {
        return update(ctx, "delete from tctg_cat_category where cat_id = ?", id);
    }

    /** Changes the category's name, code and parent (null for a root). */
    public static void update(AustinContext ctx, int id, Integer parentId, String name, String code) throws SQLException
    {
        update(ctx, "update tctg_cat_category set cat_parent_id = ?, cat_name = ?, cat_code = ? where cat_id = ?", parentId, name, code, id);
    }
}
