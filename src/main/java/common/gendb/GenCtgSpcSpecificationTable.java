package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/**
 * The specs, table tctg_spc_specification, with their attributes (tctg_spa_spec_attribute). The
 * current version of a row has next version CURRENT_VERSION.
 */
public class GenCtgSpcSpecificationTable extends GenTable
{
    public static final int CURRENT_VERSION = 999999999;

    /** A new spec id. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_spc");
    }

    /** A new version id, for the rows of one save. */
    public static int getVersionSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_ver");
    }

    public static int insertAll(AustinContext ctx, GenCtgSpcSpecification spec) throws SQLException
    {
        return insertRow(ctx, "tctg_spc_specification", spec);
    }

    /** The current specs of the company, by name. */
    public static GenCtgSpcSpecification[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenCtgSpcSpecification.class,
            "select * from tctg_spc_specification where spc_company_id = ? and spc_next_version_id = ? order by spc_name",
            companyId, CURRENT_VERSION);
    }

    /** The current version of the spec, or null. */
    public static GenCtgSpcSpecification getById(AustinContext ctx, int specId) throws SQLException
    {
        return selectOne(ctx, GenCtgSpcSpecification.class,
            "select * from tctg_spc_specification where spc_id = ? and spc_next_version_id = ?", specId, CURRENT_VERSION);
    }

    /** The current spec of the company of the name, or null. */
    public static GenCtgSpcSpecification getByName(AustinContext ctx, String name, int companyId) throws SQLException
    {
        return selectOne(ctx, GenCtgSpcSpecification.class,
            "select * from tctg_spc_specification where spc_name = ? and spc_company_id = ? and spc_next_version_id = ?",
            name, companyId, CURRENT_VERSION);
    }

    /** The spec's current attributes, rows [name, value]. */
    public static String[][] getAttributes(AustinContext ctx, int specId) throws SQLException
    {
        Attr[] rows = select(ctx, Attr.class,
            "select spa_name, spa_value from tctg_spa_spec_attribute where spa_spec_id = ? and spa_next_version_id = ?",
            specId, CURRENT_VERSION);
        String[][] result = new String[rows.length][];
        for (int i = 0; i < rows.length; i++)
        {
            result[i] = new String[] {rows[i].spa_name, rows[i].spa_value};
        }
        return result;
    }

    public static int insertAttribute(AustinContext ctx, int specId, String name, String value, int versionId)
        throws SQLException
    {
        return update(ctx, "insert into tctg_spa_spec_attribute (spa_spec_id, spa_name, spa_value, spa_version_id, spa_next_version_id)"
            + " values (?, ?, ?, ?, ?)", specId, name, value, versionId, CURRENT_VERSION);
    }

    /**
     * Closes the current rows of the spec (spec, attributes, hierarchy, its own nodes and their
     * attributes) with the version; gives the spec rows closed.
     */
    public static int closeVersion(AustinContext ctx, int specId, int versionId) throws SQLException
    {
        update(ctx, "update tctg_noa_node_attribute set noa_next_version_id = ? where noa_next_version_id = ?"
            + " and noa_node_id in (select nod_id from tctg_nod_node where nod_spec_id = ?)", versionId, CURRENT_VERSION, specId);
        update(ctx, "update tctg_nod_node set nod_next_version_id = ? where nod_spec_id = ? and nod_next_version_id = ?",
            versionId, specId, CURRENT_VERSION);
        update(ctx, "update tctg_noh_node_hierarchy set noh_next_version_id = ? where noh_spec_id = ? and noh_next_version_id = ?",
            versionId, specId, CURRENT_VERSION);
        update(ctx, "update tctg_spa_spec_attribute set spa_next_version_id = ? where spa_spec_id = ? and spa_next_version_id = ?",
            versionId, specId, CURRENT_VERSION);
        return update(ctx, "update tctg_spc_specification set spc_next_version_id = ? where spc_id = ? and spc_next_version_id = ?",
            versionId, specId, CURRENT_VERSION);
    }

    /** Whether a catalog (a lookup table's too), a hierarchy, a lookup table or another spec (as its sub-spec) uses the spec. */
    public static boolean isUsed(AustinContext ctx, int specId) throws SQLException
    {
        return select(ctx, Attr.class, "select ctg_name spa_name from tctg_ctg_catalog where ctg_spec_id = ? and ctg_next_version_id = ?"
            + " union all select ctr_name from tctg_ctr_category_tree where ctr_spec_id = ?"
            + " union all select lkp_name from tctg_lkp_lookup_table where lkp_spec_id = ?"
            + " union all select nod_name from tctg_noh_node_hierarchy join tctg_nod_node on nod_id = noh_child_node_id"
            + " where nod_spec_id = ? and nod_next_version_id = ? and noh_spec_id <> ? and noh_next_version_id = ?",
            specId, CURRENT_VERSION, specId, specId, specId, CURRENT_VERSION, specId, CURRENT_VERSION).length > 0;
    }

    /** A spec attribute row. */
    static class Attr
    {
        String spa_name;
        String spa_value;
    }
}
