package common.gendb;

/** A row of tsec_urm_user_role_map: a user has a role. */
public class GenSecUrmUserRoleMap
{
    int urm_user_id;
    int urm_role_id;

    public int getUserId()
    {
        return urm_user_id;
    }

    public int getRoleId()
    {
        return urm_role_id;
    }
}
