package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The hierarchies, table tctg_ctr_category_tree. */
public class GenCtgCtrCategoryTreeTable extends GenTable
{
    public static GenCtgCtrCategoryTree getById(AustinContext ctx, int ctrId) throws SQLException
    {
        return selectOne(ctx, GenCtgCtrCategoryTree.class, "select * from tctg_ctr_category_tree where ctr_id = ?", ctrId);
    }

    /** The company's hierarchies of the type (a CategoryTreeTypeEnum's stored name), oldest first. */
    public static GenCtgCtrCategoryTree[] getByType(AustinContext ctx, int companyId, String type) throws SQLException
    {
        return select(ctx, GenCtgCtrCategoryTree.class,
            "select * from tctg_ctr_category_tree where ctr_company_id = ? and ctr_type = ? order by ctr_id", companyId, type);
    }
}
