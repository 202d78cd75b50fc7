package common.gendb;

/** A row of tsec_rsm_role_to_script_map: a role may run a custom application script. */
public class GenSecRsmRoleToScriptMap
{
    int rsm_company_id;
    int rsm_role_id;
    String rsm_script_name;

    GenSecRsmRoleToScriptMap()
    {
    }

    public GenSecRsmRoleToScriptMap(int companyId, int roleId, String scriptName)
    {
        rsm_company_id = companyId;
        rsm_role_id = roleId;
        rsm_script_name = scriptName;
    }

    public String getScriptName()
    {
        return rsm_script_name;
    }
}
