/*
 * Shows the users who hold one role. The constructor takes the role id from the request parameter
 * role_id, or from the request attribute when the parameter gives no valid id. It keeps the role
 * only if it belongs to the context's company. getUsers then lists that role's users of the same
 * company, sorted by user name. The back-link fields carry the role id and name so that the posted
 * form returns to the same role.
 */
package com.ibm.ccd.console.user;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import common.context.AustinContext;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRolRoleTable;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.gendb.GenSecUrmUserRoleMap;
import common.gendb.GenSecUrmUserRoleMapTable;
import common.locale.ResourceList;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The users of one role (page display_users_for_role, the role from role_id): the user console's
 * table of the role's users, whose form posts to the page role_controller, where the delete
 * button takes the checked users out of the role (delete_users_for_role).
 */
public class UserRoleConsole extends UserConsole
{
    private final int roleId;
    private final String roleName;

    public UserRoleConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) throws SQLException
    {
        super(ctx, request, out, subMenu);
        int id = Checks.checkRoleId(request.getParameter("role_id"));
        if (!Checks.isRoleIdValid(id))
        {
            id = Checks.checkRoleId((String) request.getAttribute("role_id"));
        }
        GenSecRolRole role = Checks.isRoleIdValid(id) ? GenSecRolRoleTable.getById(ctx, id) : null;
        // A role of another company is treated as absent, so its users are never listed under this
        // context.
        if (role != null && role.getCompanyId() != ctx.getCompanyId())
        {
            role = null;
        }
        // With no role, the id is Checks.DEFAULT_VALUE and the name is taken from the posted
        // role_name, or is empty, so the title can still show a name.
        roleId = (role == null) ? Checks.DEFAULT_VALUE : role.getRoleId();
        roleName = (role == null) ? StringUtils.checkString(request.getParameter("role_name"), "") : role.getRoleName();
    }

    public int getRoleId()
    {
        return roleId;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public String getTitle()
    {
        // The name is HTML-escaped because it may come straight from the request parameter.
        return ctx.getMessage(ResourceList.GENERAL_INFO_USERS_FOR_ROLE) + ": " + StringUtils.escapeForHTML(roleName);
    }

    /** The company's users that have the role, by user name. */
    protected GenSecScuUser[] getUsers() throws SQLException
    {
        List<GenSecScuUser> users = new ArrayList<GenSecScuUser>();
        if (Checks.isRoleIdValid(roleId))
        {
            for (GenSecUrmUserRoleMap urm : GenSecUrmUserRoleMapTable.getByRole(ctx, roleId))
            {
                GenSecScuUser user = GenSecScuUserTable.getById(ctx, urm.getUserId());
                // A user that is missing or belongs to another company is skipped, even though the
                // map row names it.
                if (user != null && user.getCompanyId() == ctx.getCompanyId())
                {
                    users.add(user);
                }
            }
        }
        // When no valid role was found, the list is empty and an empty array is returned.
        users.sort((a, b) -> a.getUsername().compareTo(b.getUsername()));
        return users.toArray(new GenSecScuUser[users.size()]);
    }

    protected int getActionPage()
    {
        return ResourceList.PAGE_OBJ_ADM_ROLE_CONTROLLER;
    }

    protected String getDeleteAction()
    {
        return "delete_users_for_role";
    }

    /** The console's organization and role. */
    public String getBackLinkParameters()
    {
        // The role name is escaped because it sits inside a double-quoted attribute and may come
        // from the request.
        return super.getBackLinkParameters() + "<input type=hidden name=role_id value='" + roleId + "'>"
            + "<input type=hidden name=role_name value=\"" + StringUtils.escapeForHTML(roleName) + "\">";
    }
}
