package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The stored search parameters of the catalogs, table tctg_sep_search_parameter. */
public class GenCtgSepSearchParameterTable extends GenTable
{
    public static int insert(AustinContext ctx, GenCtgSepSearchParameter row) throws SQLException
    {
        return insertRow(ctx, "tctg_sep_search_parameter", row);
    }

    /** Removes the set of the name of the company's catalog. */
    public static int delete(AustinContext ctx, int companyId, int catalogId, String name) throws SQLException
    {
        return update(ctx, "delete from tctg_sep_search_parameter where sep_company_id = ? and sep_catalog_id = ? and sep_name = ?",
            companyId, catalogId, name);
    }

    /** The conditions of the set of the name of the company's catalog, by node id. */
    public static GenCtgSepSearchParameter[] getByName(AustinContext ctx, int companyId, int catalogId, String name) throws SQLException
    {
        return select(ctx, GenCtgSepSearchParameter.class, "select * from tctg_sep_search_parameter where sep_company_id = ?"
            + " and sep_catalog_id = ? and sep_name = ? order by sep_node_id", companyId, catalogId, name);
    }

    /** The names of the sets of the company's catalog, by name. */
    public static GenCtgSepSearchParameter[] getNames(AustinContext ctx, int companyId, int catalogId) throws SQLException
    {
        return select(ctx, GenCtgSepSearchParameter.class, "select distinct sep_name from tctg_sep_search_parameter"
            + " where sep_company_id = ? and sep_catalog_id = ? order by sep_name", companyId, catalogId);
    }
}
