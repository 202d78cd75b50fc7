package common.austinBeans;

import java.io.Serializable;

import common.gendb.GenSecRolRoleTable;

/** The chosen role, kept in the session basket: its id (-1 before a choice) and name. */
public class RoleBean implements Serializable
{
    private int roleId = GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE;
    private String roleName;

    public int getRoleId()
    {
        return roleId;
    }

    public void setRoleId(int roleId)
    {
        this.roleId = roleId;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }
}
