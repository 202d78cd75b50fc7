package common.security.gui;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRolRoleTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The roles of a user in the user view. Those who administer users see every role of the company
 * with a check box (role_stat, the role's id) checked for the user's roles, and save them with the
 * profile or by the table's own button (doit modify_user_roles); others see the user's roles.
 * A role's name leads to the role's access (the page's view_role_form).
 */
public class UserRoleTable
{
    /** "true" where the user shown has a role, after getHTML; "" before. */
    private String hasARole = "";

    public UserRoleTable()
    {
    }

    public String getHasARole()
    {
        return hasARole;
    }

    /** modify_user_roles_form() saves the checked roles; view_role(id, name) opens a role. */
    public String getJS()
    {
        return "<script language='JavaScript'>\n"
            + "function modify_user_roles_form()\n{\n  var f = document.usr_info_form;\n  f.doit.value = 'modify_user_roles';\n  f.submit();\n  return false;\n}\n"
            + "function view_role(roleId, roleName)\n{\n  var f = document.view_role_form;\n  if (f == null) return false;\n"
            + "  f.roleIDField.value = roleId;\n  f.roleNameField.value = roleName;\n  f.doit.value = 'view_role';\n  f.submit();\n  return false;\n}\n"
            + "</script>\n";
    }

    public String getHTML(HttpServletRequest request, AustinContext ctx, int subMenu, String doit, String doit2, int userIDField,
        String userNameField) throws SQLException
    {
        boolean isNew = "new_user".equals(doit) || "add_new_user".equals(doit2) || !Checks.isUserIdValid(userIDField);
        Set<Integer> checked = new HashSet<Integer>();
        if (UserProfileTable.isRefused(request) || isNew)
        {
            String[] values = request.getParameterValues("role_stat");
            for (String v : values == null ? new String[0] : values)
            {
                checked.add(Integer.valueOf(Checks.checkRoleId(v)));
            }
        }
        else
        {
            for (GenSecRolRole role : GenSecRolRoleTable.getByUser(ctx, userIDField, ctx.getCompanyId()))
            {
                checked.add(Integer.valueOf(role.getRoleId()));
            }
        }
        hasARole = checked.isEmpty() ? "false" : "true";
        boolean editable = UserView.mayAdminister(ctx);
        TableBean table = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.GENERAL_INFO_ROLE) + " "
            + (editable ? ctx.getImage(ResourceList.COMMON_IMAGE_REQUIRED) : ""), editable ? 2 : 1, null, null);
        table.dontSort();
        GenSecRolRole[] roles = GenSecRolRoleTable.getByCompany(ctx, ctx.getCompanyId());
        Arrays.sort(roles, (a, b) -> a.getRoleName().compareToIgnoreCase(b.getRoleName()));
        for (GenSecRolRole role : roles)
        {
            boolean has = checked.contains(Integer.valueOf(role.getRoleId()));
            String name = StringUtils.escapeForHTML(role.getRoleName());
            String link = "<a href='#' onclick='return view_role(" + role.getRoleId() + ", \""
                + StringUtils.escapeForHTML(StringUtils.escapeForJS(role.getRoleName())) + "\")'>" + name + "</a>";
            if (editable)
            {
                table.addRow(new String[] { "<input type=checkbox name=role_stat value=" + role.getRoleId() + (has ? " checked>" : ">"), link });
            }
            else if (has)
            {
                table.addRow(new String[] { link });
            }
        }
        StringBuilder sb = new StringBuilder(table.displayTable());
        if (editable && !isNew)
        {
            String text = UserView.text(ctx, "SECURITY_INFO_SAVE_ROLES", null);
            sb.append(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), text,
                "onclick='return modify_user_roles_form()'", true, text));
        }
        return sb.append("<br>\n").toString();
    }
}
