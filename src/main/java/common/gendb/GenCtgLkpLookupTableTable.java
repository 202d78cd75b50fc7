package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The lookup tables of the companies, table tctg_lkp_lookup_table. */
public class GenCtgLkpLookupTableTable extends GenTable
{
    /** A new lookup table id. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_lkp");
    }

    public static int insert(AustinContext ctx, GenCtgLkpLookupTable row) throws SQLException
    {
        return insertRow(ctx, "tctg_lkp_lookup_table", row);
    }

    /** The lookup table of the id, or null. */
    public static GenCtgLkpLookupTable getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenCtgLkpLookupTable.class, "select * from tctg_lkp_lookup_table where lkp_id = ?", id);
    }

    /** The company's lookup table of the name, or null. */
    public static GenCtgLkpLookupTable getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenCtgLkpLookupTable.class,
            "select * from tctg_lkp_lookup_table where lkp_company_id = ? and lkp_name = ?", companyId, name);
    }

    /** The company's lookup tables, by name. */
    public static GenCtgLkpLookupTable[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenCtgLkpLookupTable.class,
            "select * from tctg_lkp_lookup_table where lkp_company_id = ? order by upper(lkp_name)", companyId);
    }

    public static int delete(AustinContext ctx, int companyId, int id) throws SQLException
    {
        return update(ctx, "delete from tctg_lkp_lookup_table where lkp_company_id = ? and lkp_id = ?", companyId, id);
    }
}
