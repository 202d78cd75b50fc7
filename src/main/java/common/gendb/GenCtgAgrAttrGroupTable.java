package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The attribute collections, table tctg_agr_attr_group. */
public class GenCtgAgrAttrGroupTable extends GenTable
{
    /** A new collection id. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_agr");
    }

    public static int insert(AustinContext ctx, GenCtgAgrAttrGroup row) throws SQLException
    {
        return insertRow(ctx, "tctg_agr_attr_group", row);
    }

    /** Writes the name, description and type of the collection. */
    public static int update(AustinContext ctx, GenCtgAgrAttrGroup row) throws SQLException
    {
        return update(ctx, "update tctg_agr_attr_group set agr_attr_group_name = ?, agr_attr_group_desc = ?,"
            + " agr_attr_group_type = ? where agr_attr_group_id = ?",
            row.agr_attr_group_name, row.agr_attr_group_desc, row.agr_attr_group_type, row.agr_attr_group_id);
    }

    public static int delete(AustinContext ctx, int id) throws SQLException
    {
        return update(ctx, "delete from tctg_agr_attr_group where agr_attr_group_id = ?", id);
    }

    /** The collection, or null. */
    public static GenCtgAgrAttrGroup getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenCtgAgrAttrGroup.class, "select * from tctg_agr_attr_group where agr_attr_group_id = ?", id);
    }

    /** The company's collection of the name, or null. */
    public static GenCtgAgrAttrGroup getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenCtgAgrAttrGroup.class,
            "select * from tctg_agr_attr_group where agr_company_id = ? and agr_attr_group_name = ?", companyId, name);
    }

    /** The company's collections (of the type's db name, or all for null), by name. */
    public static GenCtgAgrAttrGroup[] getByCompany(AustinContext ctx, int companyId, String type) throws SQLException
    {
        if (type == null)
        {
            return select(ctx, GenCtgAgrAttrGroup.class,
                "select * from tctg_agr_attr_group where agr_company_id = ? order by upper(agr_attr_group_name)", companyId);
        }
        return select(ctx, GenCtgAgrAttrGroup.class,
            "select * from tctg_agr_attr_group where agr_company_id = ? and agr_attr_group_type = ?"
            + " order by upper(agr_attr_group_name)", companyId, type);
    }

    /** The company's collections of the type (its db name), by name. */
    public static GenCtgAgrAttrGroup[] getByType(AustinContext ctx, int companyId, String type) throws SQLException
    {
        return getByCompany(ctx, companyId, type);
    }
}
