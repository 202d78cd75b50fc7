package common.gendb;

/**
 * A row of tsec_rac_role_access: a role may do an object action (kept by its name) on the objects
 * of an access control group.
 */
public class GenSecRacRoleAccess
{
    int rac_company_id;
    int rac_role_id;
    int rac_obg_id;
    String rac_oac_name;

    GenSecRacRoleAccess()
    {
    }

    public GenSecRacRoleAccess(int companyId, int roleId, int obgId, String objectActionName)
    {
        rac_company_id = companyId;
        rac_role_id = roleId;
        rac_obg_id = obgId;
        rac_oac_name = objectActionName;
    }

    public int getObjectGroupId()
    {
        return rac_obg_id;
    }

    public String getObjectActionName()
    {
        return rac_oac_name;
    }
}
