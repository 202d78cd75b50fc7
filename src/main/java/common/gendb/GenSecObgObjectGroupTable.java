/*
 * Reads and writes access control groups, each belonging to one company. Groups are found by id or
 * by name within a company, or listed per company in name order. insert draws the id from
 * seq_sec_obg before writing the row, and updateAll changes only the name and description.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The access control groups, table tsec_obg_object_group. */
public class GenSecObgObjectGroupTable extends GenTable
{
    /** The name of the group every company has, which holds the system-wide rights. */
    public static final String DEFAULT_GROUP_NAME = "Default";

    public static GenSecObgObjectGroup getById(AustinContext ctx, int obgId) throws SQLException
    {
        return selectOne(ctx, GenSecObgObjectGroup.class, "select * from tsec_obg_object_group where obg_id = ?", obgId);
    }

    public static GenSecObgObjectGroup getByName(AustinContext ctx, String name, int companyId) throws SQLException
    {
        // The name is matched within one company, so two companies can each have a group of the
        // same name; null when the company has none.
        return selectOne(ctx, GenSecObgObjectGroup.class,
            "select * from tsec_obg_object_group where obg_name = ? and obg_company_id = ?", name, companyId);
    }

    public static GenSecObgObjectGroup[] getAll(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenSecObgObjectGroup.class,
            "select * from tsec_obg_object_group where obg_company_id = ? order by obg_name", companyId);
    }

    /** Inserts the group under a new id; returns the id. */
    public static int insert(AustinContext ctx, GenSecObgObjectGroup obg) throws SQLException
    {
        // The id is set on the object before insertRow because insertRow writes every field,
        // obg_id included; otherwise the row would go in with the -1 the field starts at.
        obg.obg_id = nextId(ctx, "seq_sec_obg");
        insertRow(ctx, "tsec_obg_object_group", obg);
        return obg.obg_id;
    }

    public static int updateAll(AustinContext ctx, GenSecObgObjectGroup obg) throws SQLException
    {
        // The company id is not written, so the group keeps the company it was inserted with.
        return update(ctx, "update tsec_obg_object_group set obg_name = ?, obg_desc = ? where obg_id = ?",
            obg.obg_name, obg.obg_desc, obg.obg_id);
    }
}
