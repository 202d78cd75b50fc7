/*
 * Renders the role console and the scripts it needs, building on the AbstractConsole base for the
 * shared context, request, writer and page id. display loads the company's roles through the
 * security handler, records how many there are and writes a sortable table whose links call the
 * functions getJS emits. getButtons uses the same count, taken from display or loaded on demand,
 * to decide whether a delete button is offered. Whether the user may change roles decides both the
 * action the role links send and whether any buttons appear.
 */
package com.ibm.ccd.console.role;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;

import common.context.AustinContext;
import common.gendb.GenSecRolRole;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.ButtonList;
import common.util.StringUtils;

/**
 * The role console (page sec_roles): the company's roles, each with a check box (role_chkbox,
 * "roleId#roleName"), the name opening the role's access (page role_security_access through the
 * page's view_role_form), the description, and links to the role's users and scripts (the page's
 * display_users_for_role_form and custom_tools_map_form). The buttons add a role and delete the
 * checked roles.
 */
public class RoleConsole extends AbstractConsole
{
    /** The name of the form the table is in. */
    private static final String FORM = "role_console_form";

    /**
     * -1 means not counted yet. display sets it from the roles it lists, getTotalRows loads it
     * otherwise, and later calls reuse the first count.
     */
    private int totalRows = -1;

    public RoleConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        super(ctx, request, out, subMenu);
    }

    /**
     * Assumes the context's security object implements ISecurityAccessHandler; every role query
     * and right check goes through it.
     */
    private ISecurityAccessHandler sec()
    {
        return (ISecurityAccessHandler) ctx.getSecurityContext();
    }

    private GenSecRolRole[] getRoles() throws SQLException
    {
        return sec().getAllRolesForCompany(ctx.getCompanyId());
    }

    private boolean mayAdminister()
    {
        return sec().hasAccess(ObjectActionInfo.Security__modify_roles_access);
    }

    public String getTitle()
    {
        return ctx.getMessage(ResourceList.GENERAL_INFO_ROLE_CONSOLE).toString();
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        // The form named FORM is the one delete_roles reads its check boxes from; multipart adds
        // the file upload encoding.
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + " onsubmit='return true'>");
    }

    /** The message of the action just done (request attribute showMessage), then the table. */
    public void display() throws Exception
    {
        Object message = request.getAttribute("showMessage");
        if (message != null && message.toString().length() > 0)
        {
            // The attribute's text is passed to showResult as it is.
            out.println(UtilBean.showResult(ctx, message.toString()));
        }
        GenSecRolRole[] roles = getRoles();
        totalRows = roles.length;
        String[] headers = { UtilBean.getAllCheckBox("", "role_chkbox"), ctx.getMessage(ResourceList.ACG_INFO_ROLE_NAME).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_DESCRIPTION).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_USERS).toString(),
            ctx.getMessage(ResourceList.QUEUE_INFO_SCRIPT).toString() };
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        // Only name and description sort; the check box, users and scripts columns are fixed
        // markup. Column 1, the name, is the default sort.
        table.setSortColumns(new boolean[] { false, true, true, false, false });
        table.setDefaultSortColumn(1);
        // Users with the modify-roles right open a role as edit_role, others as view_role; the
        // value goes into the form's doit field.
        String doit = mayAdminister() ? "edit_role" : "view_role";
        for (GenSecRolRole role : roles)
        {
            String name = StringUtils.escapeForHTML(role.getRoleName());
            // The name is escaped for JavaScript and then for HTML, because it sits in a quoted
            // script call inside an HTML attribute, and the browser undoes the HTML escaping
            // before it runs the script.
            String jsName = StringUtils.escapeForHTML(StringUtils.escapeForJS(role.getRoleName()));
            // The check box value is the id, '#' and the escaped name, such as 5#Admin;
            // delete_roles sends the checked values joined by '|'.
            table.addRow(new String[] {
                "<input type=checkbox name=role_chkbox value=\"" + role.getRoleId() + "#" + name + "\">",
                "<a href='#' onclick='return view_role(\"" + doit + "\", " + role.getRoleId() + ", \"" + jsName + "\")'>" + name + "</a>",
                StringUtils.escapeForHTML(StringUtils.checkString(role.getRoleDesc(), "")),
                "<a href='#' onclick='return users_for_role(" + role.getRoleId() + ", \"" + jsName + "\")'>"
                    + ctx.getMessage(ResourceList.GENERAL_INFO_USERS) + "</a>",
                "<a href='#' onclick='return scripts_for_role(" + role.getRoleId() + ", \"" + jsName + "\")'>"
                    + ctx.getMessage(ResourceList.QUEUE_INFO_SCRIPT) + "</a>" });
        }
        out.println(table.displayTable());
    }

    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                totalRows = getRoles().length;
            }
            catch (SQLException e)
            {
                // A failed query counts as zero roles, which hides the delete button.
                totalRows = 0;
            }
        }
        return totalRows;
    }

    /** The console has no state of its own beyond the table's sort, which its reload form keeps. */
    public String getBackLinkParameters()
    {
        return "";
    }

    /** New role, and delete of the checked roles, for those who may change roles. */
    public ButtonList getButtons()
    {
        ButtonList buttons = new ButtonList();
        // Without the right the list stays empty and no button is shown.
        if (!mayAdminister())
        {
            return buttons;
        }
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON),
            ctx.getMessage(ResourceList.ACG_INFO_SAVE_ROLE).toString(), "onclick='return new_role()'", true, null));
        // Delete is offered only when at least one role exists.
        if (getTotalRows() > 0)
        {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DELETE).toString(), "onclick='return delete_roles()'", true, null));
        }
        return buttons;
    }

    /**
     * view_role(doit, id, name) and new_role() post the page's view_role_form;
     * delete_roles() posts it with the checked roles joined by "|"; users_for_role and
     * scripts_for_role post the page's forms of the role's users and scripts.
     */
    public String getJS()
    {
        // delete_roles handles a single check box, which elements returns as one element rather
        // than a list, and stops without posting when none is checked. The confirm text is escaped
        // for JavaScript. Every function returns false, so the link or button does not also follow
        // its own action.
        return "<script language='JavaScript'>\n"
            + "function view_role(doit, roleId, roleName)\n{\n  var f = document.view_role_form;\n  f.doit.value = doit;\n"
            + "  f.roleIDField.value = roleId;\n  f.roleNameField.value = roleName;\n  f.submit();\n  return false;\n}\n"
            + "function new_role()\n{\n  var f = document.view_role_form;\n  f.doit.value = 'new_role';\n  f.roleIDField.value = '-1';\n"
            + "  f.roleNameField.value = '';\n  f.submit();\n  return false;\n}\n"
            + "function delete_roles()\n{\n  var c = document." + FORM + ".elements['role_chkbox'];\n  var v = '';\n"
            + "  if (c != null) { if (c.length == null) { if (c.checked) v = c.value; } else { for (var i = 0; i < c.length; i++) { if (c[i].checked) v += (v == '' ? '' : '|') + c[i].value; } } }\n"
            + "  if (v == '') return false;\n"
            + "  if (!confirm(\"" + StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_WANT_TO_DELETE,
                new Object[] {ctx.getMessage(ResourceList.GENERAL_INFO_SELECTED_ROLES).toString().toLowerCase()})) + "\")) return false;\n"
            + "  var f = document.view_role_form;\n  f.doit.value = 'delete_roles';\n  f.role_chkbox.value = v;\n  f.submit();\n  return false;\n}\n"
            + "function users_for_role(roleId, roleName)\n{\n  var f = document.display_users_for_role_form;\n  f.role_id.value = roleId;\n"
            + "  f.role_name.value = roleName;\n  f.submit();\n  return false;\n}\n"
            + "function scripts_for_role(roleId, roleName)\n{\n  var f = document.custom_tools_map_form;\n  f.role_id.value = roleId;\n"
            + "  f.role_name.value = roleName;\n  f.submit();\n  return false;\n}\n"
            + "</script>\n";
    }

}
