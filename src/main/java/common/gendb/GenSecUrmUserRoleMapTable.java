/*
 * Links users to roles, one row per pair. Rows are read and deleted by role or by user, and a
 * single pair can be deleted alone. insert writes a pair through an explicit SQL statement instead
 * of a row object.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** Which users have which roles, table tsec_urm_user_role_map. */
public class GenSecUrmUserRoleMapTable extends GenTable
{
    public static GenSecUrmUserRoleMap[] getByRole(AustinContext ctx, int roleId) throws SQLException
    {
        return select(ctx, GenSecUrmUserRoleMap.class, "select * from tsec_urm_user_role_map where urm_role_id = ?", roleId);
    }

    public static int delete(AustinContext ctx, int userId, int roleId) throws SQLException
    {
        // Removes only this one user-role pair and returns 0 when the user did not have the role.
        return update(ctx, "delete from tsec_urm_user_role_map where urm_user_id = ? and urm_role_id = ?", userId, roleId);
    }

    public static int delByRole(AustinContext ctx, int roleId) throws SQLException
    {
        // Returns the number of users who lost the role, 0 if none had it.
        return update(ctx, "delete from tsec_urm_user_role_map where urm_role_id = ?", roleId);
    }

    public static int insert(AustinContext ctx, int userId, int roleId) throws SQLException
    {
        // Takes the two ids directly, since GenSecUrmUserRoleMap has no constructor or setters to
        // fill them.
        return update(ctx, "insert into tsec_urm_user_role_map (urm_user_id, urm_role_id) values (?, ?)", userId, roleId);
    }

    public static GenSecUrmUserRoleMap[] getByUser(AustinContext ctx, int userId) throws SQLException
    {
        return select(ctx, GenSecUrmUserRoleMap.class, "select * from tsec_urm_user_role_map where urm_user_id = ?", userId);
    }

    public static int delByUser(AustinContext ctx, int userId) throws SQLException
    {
        return update(ctx, "delete from tsec_urm_user_role_map where urm_user_id = ?", userId);
    }
}
