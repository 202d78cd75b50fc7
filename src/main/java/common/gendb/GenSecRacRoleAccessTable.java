/*
 * Stores which object actions each role may do in each access control group. Rows are inserted one
 * at a time and read per role. They can also be read for every role a user has, through a join on
 * the user-role map. Deletes remove a role's rows in all groups of a company or in one group.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The rights of the roles, table tsec_rac_role_access. */
public class GenSecRacRoleAccessTable extends GenTable
{
    public static int insert(AustinContext ctx, GenSecRacRoleAccess row) throws SQLException
    {
        return insertRow(ctx, "tsec_rac_role_access", row);
    }

    public static GenSecRacRoleAccess[] getByRole(AustinContext ctx, int roleId) throws SQLException
    {
        return select(ctx, GenSecRacRoleAccess.class, "select * from tsec_rac_role_access where rac_role_id = ?", roleId);
    }

    /** The rights of all roles of a user. */
    public static GenSecRacRoleAccess[] getByUser(AustinContext ctx, int userId) throws SQLException
    {
        // A user with two roles gets the rows of both, so a right that both roles give comes back
        // twice.
        return select(ctx, GenSecRacRoleAccess.class,
            "select a.* from tsec_rac_role_access a, tsec_urm_user_role_map m where m.urm_role_id = a.rac_role_id and m.urm_user_id = ?",
            userId);
    }

    public static int delByRole(AustinContext ctx, int companyId, int roleId) throws SQLException
    {
        // Both company and role must match, so a role id paired with another company's id deletes
        // nothing.
        return update(ctx, "delete from tsec_rac_role_access where rac_company_id = ? and rac_role_id = ?", companyId, roleId);
    }

    public static int delByRoleGroup(AustinContext ctx, int companyId, int roleId, int obgId) throws SQLException
    {
        return update(ctx, "delete from tsec_rac_role_access where rac_company_id = ? and rac_role_id = ? and rac_obg_id = ?",
            companyId, roleId, obgId);
    }
}
