package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The attributes of the hierarchies, table tctg_cta_categ_tree_attribute. */
public class GenCtgCtaCategTreeAttributeTable extends GenTable
{
    /** The company's values of the attribute that are current in the version range. */
    public static GenCtgCtaCategTreeAttribute[] getByCompanyNameVersion(AustinContext ctx, int companyId, String name,
        int versionId, int nextVersionId) throws SQLException
    {
        return select(ctx, GenCtgCtaCategTreeAttribute.class,
            "select * from tctg_cta_categ_tree_attribute where cta_company_id = ? and cta_name = ? and cta_version_id <= ?"
                + " and cta_next_version_id >= ? order by cta_cat_tree_id", companyId, name, versionId, nextVersionId);
    }

    /** The values of the hierarchy's attributes at the version, in the order they were stored. */
    public static GenCtgCtaCategTreeAttribute[] getByTreeVersion(AustinContext ctx, int ctrId, int versionId) throws SQLException
    {
        return select(ctx, GenCtgCtaCategTreeAttribute.class,
            "select * from tctg_cta_categ_tree_attribute where cta_cat_tree_id = ? and cta_version_id <= ? and (cta_next_version_id > ? or cta_next_version_id = 999999999)"
                + " order by cta_version_id, _rowid_", ctrId, versionId, versionId);
    }

    /** Closes the hierarchy's current values at the version (a new set is then written from it). */
    public static void closeCurrent(AustinContext ctx, int ctrId, int versionId) throws SQLException
    {
        update(ctx, "update tctg_cta_categ_tree_attribute set cta_next_version_id = ? where cta_cat_tree_id = ?"
            + " and cta_next_version_id = 999999999", versionId, ctrId);
    }

    public static void insert(AustinContext ctx, int companyId, int ctrId, String name, String value, int versionId)
        throws SQLException
    {
        update(ctx, "insert into tctg_cta_categ_tree_attribute (cta_company_id, cta_cat_tree_id, cta_name, cta_value,"
            + " cta_version_id, cta_next_version_id) values (?, ?, ?, ?, ?, 999999999)", companyId, ctrId, name, value, versionId);
    }

    public static void deleteByTree(AustinContext ctx, int ctrId) throws SQLException
    {
        update(ctx, "delete from tctg_cta_categ_tree_attribute where cta_cat_tree_id = ?", ctrId);
    }
}
