/*
 * Renders the user console with its scripts and buttons, on top of the AbstractConsole base. The
 * constructor settles which organization the console stands in, taken from the request or from the
 * company's first organization tree, and getBackLinkParameters hands it back as hidden fields.
 * display lists the users from getUsers with their roles and records the count that
 * addCheckedButtons reads. getUsers, getActionPage, getDeleteAction, mayAdminister and
 * addCheckedButtons are protected, so a subclass can change which users are listed, where the form
 * posts and which buttons act on them.
 */
package com.ibm.ccd.console.user;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;

import common.context.AustinContext;
import common.enum_.gen.CategoryTreeTypeEnum;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.gendb.GenPerUcsUserConsoleSettingTable;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRolRoleTable;
import common.gendb.GenSecScuUser;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.IUserData;
import common.util.ButtonList;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The user console (page display_users): the users of the company, each with a check box
 * (user_chkbox, "userId#companyId"), the user name leading to the user's view, names, e-mail,
 * roles and whether the user may log in; the buttons add a user (in the console's organization)
 * and enable, disable or delete the checked users. The table's form posts to the page
 * sec_user_role_map, and the page's view_user_form opens a user. The rows per page are the user's
 * table setting for the page (configure_table).
 */
public class UserConsole extends AbstractConsole
{
    /** The name of the form the table is in. */
    protected static final String FORM = "user_console_form";

    /**
     * Either the tree of the requested organization or the company's first organization tree, and
     * Checks.DEFAULT_VALUE when the company has none.
     */
    private final int organizationTreeId;
    private final int organizationId;
    /**
     * -1 until counted; display sets it, and otherwise getTotalRows loads it on its first call.
     */
    private int totalRows = -1;

    public UserConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) throws SQLException
    {
        super(ctx, request, out, subMenu);
        // Both ids are checked as they are parsed. The tree id is replaced below in either branch,
        // so the requested organization alone decides the result.
        int treeId = Checks.checkCategoryTreeId(request.getParameter("organization_tree_id"));
        int orgId = Checks.checkCategoryId(request.getParameter("organization_id"));
        // The organization is loaded only when its id passes isCategoryIdValid.
        GenCtgCatCategory org = Checks.isCategoryIdValid(orgId) ? GenCtgCatCategoryTable.getById(ctx, orgId) : null;
        GenCtgCtrCategoryTree tree = (org == null) ? null : GenCtgCtrCategoryTreeTable.getById(ctx, org.getCategoryTreeId());
        // An organization that is missing, or whose tree belongs to another company, is dropped
        // and the company's own first tree is used instead.
        if (tree == null || tree.getCompanyId() != ctx.getCompanyId())
        {
            // The company's first organization hierarchy and its root organization.
            org = null;
            GenCtgCtrCategoryTree[] trees = GenCtgCtrCategoryTreeTable.getByType(ctx, ctx.getCompanyId(),
                CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM.db);
            // First means the first entry the table returns. With no trees there are no roots, and
            // both ids become Checks.DEFAULT_VALUE. For example, one tree with id 8 and roots 40
            // and 41 gives tree 8 and organization 40.
            GenCtgCatCategory[] roots = (trees.length == 0) ? new GenCtgCatCategory[0] : GenCtgCatCategoryTable.getRoots(ctx, trees[0].getId());
            treeId = (trees.length == 0) ? Checks.DEFAULT_VALUE : trees[0].getId();
            orgId = (roots.length == 0) ? Checks.DEFAULT_VALUE : roots[0].getId();
        }
        else
        {
            treeId = tree.getId();
        }
        organizationTreeId = treeId;
        organizationId = orgId;
    }

    public int getOrganizationTreeId()
    {
        return organizationTreeId;
    }

    public int getOrganizationId()
    {
        return organizationId;
    }

    public String getTitle()
    {
        return ctx.getMessage(ResourceList.GENERAL_INFO_USER_CONSOLE).toString();
    }

    /** The users the console lists. */
    protected GenSecScuUser[] getUsers() throws SQLException
    {
        // Assumes the security context implements ISecurityAccessHandler.
        return ((ISecurityAccessHandler) ctx.getSecurityContext()).getUsersInCompany(ctx.getCompanyId());
    }

    /** The page the table's form posts its actions to. */
    protected int getActionPage()
    {
        return ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP;
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        // Posts to getActionPage rather than to the console's own page, so user actions are
        // handled there.
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, getActionPage()) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + " onsubmit='return true'>");
    }

    /** The message of the action just done (request attribute showMessage), then the table. */
    public void display() throws Exception
    {
        Object message = request.getAttribute("showMessage");
        if (message != null && message.toString().length() > 0)
        {
            // The message is printed as it is, without wrapping or escaping.
            out.println(message);
        }
        GenSecScuUser[] users = getUsers();
        totalRows = users.length;
        String[] headers = { UtilBean.getAllCheckBox("", "user_chkbox"), ctx.getMessage(ResourceList.GENERAL_INFO_USER_NAME).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_FIRST_NAME).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_LAST_NAME).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_EMAIL).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_ROLE).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_ENABLED).toString() };
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        // Every column but the check box sorts; the user name is the default sort.
        table.setSortColumns(new boolean[] { false, true, true, true, true, true, true });
        table.setDefaultSortColumn(1);
        // Rows per page come from the current user's stored setting for this page id.
        table.setPageSize(GenPerUcsUserConsoleSettingTable.getUserConsoleSetting(ctx, ctx.getCompanyId(),
            ((IUserData) ctx.getSecurityContext()).getUserId(), ctx.getPageId(subMenu)).getPageSize());
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.SECURITY_INFO_NO_USERS).toString());
        for (GenSecScuUser user : users)
        {
            StringBuilder roles = new StringBuilder();
            // Roles are read one query per user, escaped for HTML and joined with ", ".
            for (GenSecRolRole role : GenSecRolRoleTable.getByUser(ctx, user.getUserId(), ctx.getCompanyId()))
            {
                roles.append(roles.length() == 0 ? "" : ", ").append(StringUtils.escapeForHTML(role.getRoleName()));
            }
            String name = StringUtils.escapeForHTML(user.getUsername());
            // The check box value is userId#companyId, such as 17#3. First name, last name and
            // e-mail pass through checkString with an empty default before escaping. '-' marks a
            // disabled user and '+' one who may log in.
            table.addRow(new String[] {
                "<input type=checkbox name=user_chkbox value='" + user.getUserId() + "#" + user.getCompanyId() + "'>",
                "<a href='#' onclick='return view_user(" + user.getUserId() + ", \"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(user.getUsername()))
                    + "\")'>" + name + "</a>",
                StringUtils.escapeForHTML(StringUtils.checkString(user.getFirstName(), "")),
                StringUtils.escapeForHTML(StringUtils.checkString(user.getLastName(), "")),
                StringUtils.escapeForHTML(StringUtils.checkString(user.getUserEmail(), "")),
                roles.toString(),
                user.isDisabled() ? "-" : "+" });
        }
        out.println(table.displayTable());
    }

    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                totalRows = getUsers().length;
            }
            catch (SQLException e)
            {
                // A failed query counts as zero users, which hides the buttons for checked users.
                totalRows = 0;
            }
        }
        return totalRows;
    }

    /** The console's organization, which brings it back as shown. */
    public String getBackLinkParameters()
    {
        return "<input type=hidden name=organization_tree_id value='" + organizationTreeId + "'>"
            + "<input type=hidden name=organization_id value='" + organizationId + "'>";
    }

    /** New user, and enable, disable and delete of the checked users, for those who administer users. */
    public ButtonList getButtons()
    {
        ButtonList buttons = new ButtonList();
        // Without the right no button appears, not even New.
        if (!mayAdminister())
        {
            return buttons;
        }
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON),
            ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_ADD_USER).toString(), "onclick='return new_user()'", true,
            ctx.getMessage(ResourceList.GENERAL_INFO_NEW_USER).toString()));
        addCheckedButtons(buttons);
        return buttons;
    }

    /** The buttons that act on the checked users. */
    protected void addCheckedButtons(ButtonList buttons)
    {
        // With no users, enable, disable and delete are left out; the count comes from display if
        // it ran first.
        if (getTotalRows() == 0)
        {
            return;
        }
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ACTIVE_BUTTON),
            ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_ENABLE_USER).toString(), "onclick='return users_action(\"enable_users\")'", true,
            ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_ENABLE_USER).toString()));
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ROLLBACK_BUTTON),
            ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DISABLE_USER).toString(), "onclick='return users_action(\"disable_users\")'", true,
            ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DISABLE_USER).toString()));
        // The delete action comes from getDeleteAction, and users_action asks for confirmation
        // only when that action begins with 'delete'.
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
            ctx.getMessage(ResourceList.GENERAL_INFO_DELETE_USER).toString(), "onclick='return users_action(\"" + getDeleteAction() + "\")'", true,
            ctx.getMessage(ResourceList.GENERAL_INFO_DELETE_USER).toString()));
    }

    /** The action that deletes the checked users. */
    protected String getDeleteAction()
    {
        // The script asks before posting only for actions that begin with 'delete', as this one
        // does.
        return "delete_users";
    }

    protected boolean mayAdminister()
    {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        // Either the modify-users right or administrator status is enough.
        return sec.hasAccess(ObjectActionInfo.Security__modify_users) || sec.isAdmin();
    }

    /**
     * view_user(id, name) and new_user() post the page's view_user_form; users_action(doit) posts
     * the table's form where a user is checked, asking first before a delete.
     */
    public String getJS()
    {
        // users_action counts the checked boxes, whether the form returns a single box as one
        // element or several as a list. With none checked it alerts and stops; otherwise it sets
        // doit and submits the table's form. The alert and confirm texts are escaped for
        // JavaScript because they sit in double-quoted strings.
        return "<script language='JavaScript'>\n"
            + "function view_user(userId, userName)\n{\n  var f = document.view_user_form;\n  f.doit.value = 'view_user';\n"
            + "  f.userIDField.value = userId;\n  f.userNameField.value = userName;\n  f.submit();\n  return false;\n}\n"
            + "function new_user()\n{\n  var f = document.view_user_form;\n  f.doit.value = 'new_user';\n  f.userIDField.value = '';\n"
            + "  f.userNameField.value = '';\n  f.submit();\n  return false;\n}\n"
            + "function users_action(doit)\n{\n  var f = document." + FORM + ";\n  var c = f.elements['user_chkbox'];\n  var n = 0;\n"
            + "  if (c != null) { if (c.length == null) { n = c.checked ? 1 : 0; } else { for (var i = 0; i < c.length; i++) { if (c[i].checked) n++; } } }\n"
            + "  if (n == 0) { alert(\"" + StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_USERS).toString()) + ": 0\"); return false; }\n"
            + "  if (doit.indexOf('delete') == 0 && !confirm(\"" + StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_WANT_TO_DELETE,
                new Object[] {ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_USERS).toString().toLowerCase()}))
            + "\")) return false;\n"
            + "  f.doit.value = doit;\n  f.submit();\n  return false;\n}\n"
            + "</script>\n";
    }

}
