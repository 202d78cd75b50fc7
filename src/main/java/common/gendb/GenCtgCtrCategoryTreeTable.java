package common.gendb;

import java.sql.ResultSet;
import java.sql.SQLException;

import common.context.AustinContext;
import common.db.IRsProcessor;

/**
 * The hierarchies, table tctg_ctr_category_tree. inst() is the processor that makes the rows of a
 * query over the table into GenCtgCtrCategoryTree[].
 */
public class GenCtgCtrCategoryTreeTable extends GenTable implements IRsProcessor
{
    /** The id of no hierarchy. */
    public static final int ID_DEFAULT_VALUE = -1;

    private static final GenCtgCtrCategoryTreeTable INSTANCE = new GenCtgCtrCategoryTreeTable();

    public static GenCtgCtrCategoryTreeTable inst()
    {
        return INSTANCE;
    }

    public Object process(AustinContext ctx, ResultSet rs) throws SQLException
    {
        return rows(rs, GenCtgCtrCategoryTree.class);
    }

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

    /** The company's hierarchy of the name, or null. */
    public static GenCtgCtrCategoryTree getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenCtgCtrCategoryTree.class,
            "select * from tctg_ctr_category_tree where ctr_company_id = ? and ctr_name = ?", companyId, name);
    }

    /** All hierarchies of the company, by name. */
    public static GenCtgCtrCategoryTree[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenCtgCtrCategoryTree.class,
            "select * from tctg_ctr_category_tree where ctr_company_id = ? order by ctr_name", companyId);
    }

    /** Stores a new hierarchy. */
    public static void insert(AustinContext ctx, int id, int companyId, String name, String type, int objectGroupId, int specId,
        int displayAttrId, int pathAttrId) throws SQLException
    {
        update(ctx, "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id, ctr_spec_id,"
            + " ctr_display_attr_id, ctr_path_attr_id) values (?, ?, ?, ?, ?, ?, ?, ?)", id, companyId, name, type,
            objectGroupId, nullIfNone(specId), nullIfNone(displayAttrId), nullIfNone(pathAttrId));
    }

    /** Writes the hierarchy's name, group, spec and attributes. */
    public static void update(AustinContext ctx, int id, String name, int objectGroupId, int specId, int displayAttrId, int pathAttrId)
        throws SQLException
    {
        update(ctx, "update tctg_ctr_category_tree set ctr_name = ?, ctr_object_group_id = ?, ctr_spec_id = ?, ctr_display_attr_id = ?,"
            + " ctr_path_attr_id = ? where ctr_id = ?", name, objectGroupId, nullIfNone(specId), nullIfNone(displayAttrId),
            nullIfNone(pathAttrId), id);
    }

    /** Removes the hierarchy with its categories. */
    public static void delete(AustinContext ctx, int id) throws SQLException
    {
        update(ctx, "delete from tctg_cat_category where cat_ctr_id = ?", id);
        update(ctx, "delete from tctg_ctr_category_tree where ctr_id = ?", id);
    }

    static Integer nullIfNone(int id)
    {
        return (id < 0) ? null : Integer.valueOf(id);
    }
}
