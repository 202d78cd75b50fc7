package common.gendb;

/** A row of tsec_rol_role: a role of a company, which users are given and which holds rights. */
public class GenSecRolRole
{
    int rol_role_id = GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE;
    int rol_company_id;
    String rol_role_name;
    String rol_role_desc;

    public int getRoleId()
    {
        return rol_role_id;
    }

    public void setRoleId(int roleId)
    {
        rol_role_id = roleId;
    }

    public int getCompanyId()
    {
        return rol_company_id;
    }

    public void setCompanyId(int companyId)
    {
        rol_company_id = companyId;
    }

    public String getRoleName()
    {
        return rol_role_name;
    }

    public void setRoleName(String roleName)
    {
        rol_role_name = roleName;
    }

    public String getRoleDesc()
    {
        return rol_role_desc;
    }

    public void setRoleDesc(String roleDesc)
    {
        rol_role_desc = roleDesc;
    }
}
