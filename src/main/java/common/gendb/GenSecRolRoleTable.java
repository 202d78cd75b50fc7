/*
 * Reads and writes the roles of companies. A new role gets its id from getSequence, which the
 * caller sets on the row before insertAll. Updates and deletes match on both role id and company
 * id, while getById uses the id alone. Lists come in role-name order, either for a whole company
 * or for a user's roles in one company through the user-role map.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The roles, table tsec_rol_role. */
public class GenSecRolRoleTable extends GenTable
{
    /**
     * GenSecRolRole starts its id field at this value, so a role that has not yet been given an id
     * holds -1.
     */
    public static final int ROLE_ID_DEFAULT_VALUE = -1;

    /** A new role id. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_sec_rol");
    }

    public static int insertAll(AustinContext ctx, GenSecRolRole role) throws SQLException
    {
        // Every field is written, the id included, so a row still holding ROLE_ID_DEFAULT_VALUE is
        // inserted with id -1.
        return insertRow(ctx, "tsec_rol_role", role);
    }

    public static int updateAll(AustinContext ctx, GenSecRolRole role) throws SQLException
    {
        // The role must match both id and company; the return is 0 when it does not, and nothing
        // changes.
        return update(ctx, "update tsec_rol_role set rol_role_name = ?, rol_role_desc = ? where rol_role_id = ? and rol_company_id = ?",
            role.rol_role_name, role.rol_role_desc, role.rol_role_id, role.rol_company_id);
    }

    public static int delete(AustinContext ctx, GenSecRolRole role) throws SQLException
    {
        // This touches only tsec_rol_role; the role's rights, attributes, scripts and user
        // mappings are removed by the delete methods of their own tables.
        return update(ctx, "delete from tsec_rol_role where rol_role_id = ? and rol_company_id = ?", role.rol_role_id, role.rol_company_id);
    }

    public static GenSecRolRole getById(AustinContext ctx, int roleId) throws SQLException
    {
        return selectOne(ctx, GenSecRolRole.class, "select * from tsec_rol_role where rol_role_id = ?", roleId);
    }

    public static GenSecRolRole getByRoleName(AustinContext ctx, String roleName, int companyId) throws SQLException
    {
        return selectOne(ctx, GenSecRolRole.class,
            "select * from tsec_rol_role where rol_role_name = ? and rol_company_id = ?", roleName, companyId);
    }

    public static GenSecRolRole[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenSecRolRole.class, "select * from tsec_rol_role where rol_company_id = ? order by rol_role_name", companyId);
    }

    public static GenSecRolRole[] getByUser(AustinContext ctx, int userId, int companyId) throws SQLException
    {
        // The join finds the user's roles, and the company filter drops any role the user holds in
        // another company.
        return select(ctx, GenSecRolRole.class,
            "select r.* from tsec_rol_role r, tsec_urm_user_role_map m where m.urm_role_id = r.rol_role_id and m.urm_user_id = ? and r.rol_company_id = ? order by r.rol_role_name",
            userId, companyId);
    }
}
