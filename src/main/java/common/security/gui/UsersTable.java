/*
 * Carries out the user console's delete, enable and disable actions on one user or on the checked
 * users of the logged-in company. The doit parameter picks the action. Privilege is checked first.
 * The ids are resolved to the company's users through add. All of them are then changed in one
 * database transaction. The outcome, a success line naming the users or an error, is stored in the
 * request attribute "showMessage".
 */
package common.security.gui;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.gendb.GenSecUomUserOrganizationMapTable;
import common.gendb.GenSecUrmUserRoleMapTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The actions on users of the user consoles (through the page sec_user_role_map): delete a user
 * (ok_delete_user, by userIDField) or the checked ones (delete_users), enable or disable one
 * (enable_user, disable_user) or the checked ones (enable_users, disable_users). A checked user is
 * a check box user_chkbox of value "userId#companyId". The outcome is left in the request
 * attribute "showMessage", which the consoles show.
 */
public class UsersTable
{
    public UsersTable()
    {
    }

    public void doAction(HttpServletRequest request, AustinContext ctx) throws Exception
    {
        // A missing doit becomes "-1", which matches no action, so the method returns at 41 and
        // leaves the request untouched.
        String doit = StringUtils.checkString(request.getParameter("doit"), "-1");
        boolean one = "ok_delete_user".equals(doit) || "enable_user".equals(doit) || "disable_user".equals(doit);
        boolean many = "delete_users".equals(doit) || "enable_users".equals(doit) || "disable_users".equals(doit);
        if (!one && !many)
        {
            return;
        }
        // The privilege is checked before any id is read, so a refused post reads and changes
        // nothing.
        if (!UserView.mayAdminister(ctx))
        {
            request.setAttribute("showMessage", UtilBean.showError(ctx, UserView.text(ctx, "SECURITY_ERROR_NO_PRIVILEGE_FOR_USER", null)));
            return;
        }
        List<GenSecScuUser> users = new ArrayList<GenSecScuUser>();
        if (one)
        {
            add(ctx, users, Checks.checkUserId(request.getParameter("userIDField")));
        }
        else
        {
            String[] boxes = request.getParameterValues("user_chkbox");
            for (int i = 0; boxes != null && i < boxes.length; i++)
            {
                // Only the part before "#" is used: the box "12#3" gives user 12. The company is
                // taken from the stored row in add, not from the box.
                add(ctx, users, Checks.checkUserId(new StringTokenizer(boxes[i], "#").nextToken()));
            }
        }
        StringBuilder names = new StringBuilder();
        try
        {
            // All users change in one transaction, so an SQLException on any of them also undoes
            // the earlier ones and no success message is shown.
            ctx.getDBContext().useTransaction();
            for (GenSecScuUser user : users)
            {
                if (doit.startsWith("enable") || doit.startsWith("disable"))
                {
                    user.setDisabled(doit.startsWith("disable"));
                    GenSecScuUserTable.updateDisabled(ctx, user);
                }
                else
                {
                    // The user's role and organization mappings are removed before the user row,
                    // so no mapping is left pointing at a deleted user.
                    GenSecUrmUserRoleMapTable.delByUser(ctx, user.getUserId());
                    GenSecUomUserOrganizationMapTable.delByUser(ctx, user.getUserId());
                    GenSecScuUserTable.delete(ctx, user.getUserId());
                }
                // The names are joined with ", ": users u1 and u2 give "u1, u2".
                names.append(names.length() == 0 ? "" : ", ").append(user.getUsername());
            }
            ctx.getDBContext().commit();
        }
        catch (SQLException e)
        {
            ctx.getDBContext().rollback();
            request.setAttribute("showMessage", UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED), e));
            return;
        }
        String key = doit.startsWith("enable") ? "SECURITY_INFO_USERS_ENABLED"
            : doit.startsWith("disable") ? "SECURITY_INFO_USERS_DISABLED" : "SECURITY_INFO_USERS_DELETED";
        // The whole message is HTML-escaped after the names are put in. With no matching users the
        // transaction still commits and the message names nobody.
        request.setAttribute("showMessage", UtilBean.showResult(ctx, StringUtils.escapeForHTML(UserView.text(ctx, key, new Object[] { names.toString() }))));
    }

    /** Adds the user of the id where it is one of the company's. */
    private static void add(AustinContext ctx, List<GenSecScuUser> users, int userId) throws SQLException
    {
        // An invalid id, or a user of another company, is skipped without a message, so it counts
        // neither as done nor as failed.
        GenSecScuUser user = Checks.isUserIdValid(userId) ? GenSecScuUserTable.getById(ctx, userId) : null;
        if (user != null && user.getCompanyId() == ctx.getCompanyId())
        {
            users.add(user);
        }
    }
}
