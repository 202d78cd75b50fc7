package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The spec maps of the companies, table tctg_smp_spec_map, and their mappings (tctg_sme_spec_map_entry). */
public class GenCtgSmpSpecMapTable extends GenTable
{
    /** A new spec map id. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_smp");
    }

    public static int insert(AustinContext ctx, GenCtgSmpSpecMap row) throws SQLException
    {
        return insertRow(ctx, "tctg_smp_spec_map", row);
    }

    /** The spec map of the id, or null. */
    public static GenCtgSmpSpecMap getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenCtgSmpSpecMap.class, "select * from tctg_smp_spec_map where smp_id = ?", id);
    }

    /** The company's spec map of the name, or null. */
    public static GenCtgSmpSpecMap getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenCtgSmpSpecMap.class,
            "select * from tctg_smp_spec_map where smp_company_id = ? and smp_name = ?", companyId, name);
    }

    /** The company's spec maps, by name. */
    public static GenCtgSmpSpecMap[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenCtgSmpSpecMap.class,
            "select * from tctg_smp_spec_map where smp_company_id = ? order by upper(smp_name)", companyId);
    }

    /** Renames the map. */
    public static int updateName(AustinContext ctx, int id, String name) throws SQLException
    {
        return update(ctx, "update tctg_smp_spec_map set smp_name = ? where smp_id = ?", name, id);
    }

    /** Deletes the map and its mappings; the rows of the map deleted. */
    public static int delete(AustinContext ctx, int id) throws SQLException
    {
        deleteEntries(ctx, id);
        return update(ctx, "delete from tctg_smp_spec_map where smp_id = ?", id);
    }

    public static GenCtgSmeSpecMapEntry[] getEntries(AustinContext ctx, int mapId) throws SQLException
    {
        return select(ctx, GenCtgSmeSpecMapEntry.class, "select * from tctg_sme_spec_map_entry where sme_map_id = ?", mapId);
    }

    public static int insertEntry(AustinContext ctx, GenCtgSmeSpecMapEntry row) throws SQLException
    {
        return insertRow(ctx, "tctg_sme_spec_map_entry", row);
    }

    public static int deleteEntries(AustinContext ctx, int mapId) throws SQLException
    {
        return update(ctx, "delete from tctg_sme_spec_map_entry where sme_map_id = ?", mapId);
    }
}
