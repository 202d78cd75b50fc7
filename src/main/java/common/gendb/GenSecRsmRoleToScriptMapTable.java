/*
 * Keeps the script names each role of a company may run. Scripts are listed in name order,
 * inserted one row at a time, or deleted all at once for a role. Both the list and the delete
 * match on company and role together.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The scripts of the roles, table tsec_rsm_role_to_script_map. */
public class GenSecRsmRoleToScriptMapTable extends GenTable
{
    public static GenSecRsmRoleToScriptMap[] getByRoleId(AustinContext ctx, int companyId, int roleId) throws SQLException
    {
        return select(ctx, GenSecRsmRoleToScriptMap.class,
            "select * from tsec_rsm_role_to_script_map where rsm_company_id = ? and rsm_role_id = ? order by rsm_script_name",
            companyId, roleId);
    }

    public static int insert(AustinContext ctx, GenSecRsmRoleToScriptMap row) throws SQLException
    {
        return insertRow(ctx, "tsec_rsm_role_to_script_map", row);
    }

    public static int delByRoleId(AustinContext ctx, int companyId, int roleId) throws SQLException
    {
        // Returns how many script rows the role lost, 0 when it had none.
        return update(ctx, "delete from tsec_rsm_role_to_script_map where rsm_company_id = ? and rsm_role_id = ?", companyId, roleId);
    }
}
