package common.security.gui;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.context.SecurityContext;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRolRoleTable;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.gendb.GenSecUomUserOrganizationMap;
import common.gendb.GenSecUomUserOrganizationMapTable;
import common.gendb.GenSecUrmUserRoleMapTable;
import common.gendb.GenTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.IUserData;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The view of one user (page user_view): the user's profile, login name and password, roles and
 * organizations, each a table of its own, and the actions the view's form posts (through the
 * page sec_user_role_map): add a user, save the profile, the roles, a new password.
 * doAction leaves its outcome in the request: "showMessage" (the message to show), and for a
 * new user "userIDField" and "userNameField".
 */
public class UserView
{
    /** The request attribute set when doAction refuses the form's values, so the view shows them again. */
    static final String REFUSED = "userViewRefused";

    private final UserProfileTable userProfileTable = new UserProfileTable();
    private final PasswordTable passwordTable = new PasswordTable();
    private final UserRoleTable userRoleTable = new UserRoleTable();
    private final UserParentOrganizationsTable userParentOrganizationsTable = new UserParentOrganizationsTable();

    public UserView()
    {
    }

    public UserProfileTable getUserProfileTable()
    {
        return userProfileTable;
    }

    public PasswordTable getPasswordTable()
    {
        return passwordTable;
    }

    public UserRoleTable getUserRoleTable()
    {
        return userRoleTable;
    }

    public UserParentOrganizationsTable getUserParentOrganizationsTable()
    {
        return userParentOrganizationsTable;
    }

    /**
     * Carries out the action of the request's "doit": add_new_user, save_usr_info (profile, roles
     * and a new password where one is typed), modify_usr_profile, modify_user_roles,
     * reset_password, and usr_profile when the user's own profile form is saved (doit2
     * usr_profile). Other actions are left to the pages.
     */
    public void doAction(HttpServletRequest request, AustinContext ctx) throws Exception
    {
        String doit = param(request, "doit", "-1");
        String doit2 = param(request, "doit2", "-1");
        int userId = Checks.checkUserId(request.getParameter("userIDField"));
        try
        {
            if ("add_new_user".equals(doit) || "add_new_user".equals(doit2) && "-1".equals(doit))
            {
                addUser(request, ctx);
            }
            else if ("save_usr_info".equals(doit))
            {
                save(request, ctx, userId, true, true);
            }
            else if ("modify_usr_profile".equals(doit) || ("usr_profile".equals(doit) && "usr_profile".equals(doit2)))
            {
                save(request, ctx, userId, true, false);
            }
            else if ("modify_user_roles".equals(doit))
            {
                save(request, ctx, userId, false, true);
            }
            else if ("reset_password".equals(doit))
            {
                save(request, ctx, userId, false, false);
            }
        }
        catch (SQLException e)
        {
            ctx.getDBContext().rollback();
            request.setAttribute("showMessage", UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED), e));
        }
    }

    /** Adds the user of the form with its roles, in the organization of the form. */
    private void addUser(HttpServletRequest request, AustinContext ctx) throws SQLException
    {
        if (!mayAdminister(ctx))
        {
            refuse(request, ctx, text(ctx, "SECURITY_ERROR_NO_PRIVILEGE_FOR_USER", null));
            return;
        }
        GenSecScuUser user = new GenSecScuUser();
        user.setCompanyId(ctx.getCompanyId());
        StringBuilder errors = new StringBuilder();
        readProfile(request, ctx, user, errors);
        String password = StringUtils.checkString(request.getParameter("new_password"), "");
        checkPassword(request, ctx, errors, true);
        int[] roleIds = roles(request, ctx, errors);
        GenCtgCatCategory org = GenCtgCatCategoryTable.getById(ctx, Checks.checkCategoryId(request.getParameter("organization_id")));
        if (org == null)
        {
            errors.append(ctx.getMessage(ResourceList.SECURITY_ERROR_ORGANIZATION_MAY_BE_DELETED)).append('\n');
        }
        if (errors.length() == 0 && GenSecScuUserTable.getByName(ctx, ctx.getCompanyId(), user.getUsername()) != null)
        {
            errors.append(text(ctx, "SECURITY_ERROR_USERNAME_EXISTS", new Object[] { user.getUsername() })).append('\n');
        }
        if (errors.length() > 0)
        {
            refuse(request, ctx, errors.toString().trim());
            return;
        }
        ctx.getDBContext().useTransaction();
        user.setUserId(GenTable.nextId(ctx, "seq_sec_scu"));
        user.setPassword(SecurityContext.hashPassword(password));
        GenSecScuUserTable.insert(ctx, user);
        for (int roleId : roleIds)
        {
            GenSecUrmUserRoleMapTable.insert(ctx, user.getUserId(), roleId);
        }
        GenSecUomUserOrganizationMapTable.insert(ctx, new GenSecUomUserOrganizationMap(user.getUserId(), org.getId()));
        ctx.getDBContext().commit();
        request.setAttribute("userIDField", String.valueOf(user.getUserId()));
        request.setAttribute("userNameField", user.getUsername());
        request.setAttribute("showMessage", UtilBean.showResult(ctx, text(ctx, "SECURITY_INFO_USER_ADDED", new Object[] { user.getUsername() })));
    }

    /** Saves what the form shows of the user: the profile, the roles, and a new password where one is typed. */
    private void save(HttpServletRequest request, AustinContext ctx, int userId, boolean profile, boolean roles) throws SQLException
    {
        GenSecScuUser user = GenSecScuUserTable.getById(ctx, userId);
        if (user == null || user.getCompanyId() != ctx.getCompanyId())
        {
            refuse(request, ctx, ctx.getMessage(ResourceList.SECURITY_INFO_COULD_NOT_GET_USER_INFO, new Object[] { String.valueOf(userId) }));
            return;
        }
        boolean admin = mayAdminister(ctx);
        if (!admin && userId != ((IUserData) ctx.getSecurityContext()).getUserId())
        {
            refuse(request, ctx, text(ctx, "SECURITY_ERROR_NO_PRIVILEGE_FOR_USER", null));
            return;
        }
        StringBuilder errors = new StringBuilder();
        String oldName = user.getUsername();
        if (profile)
        {
            readProfile(request, ctx, user, errors);
        }
        String password = StringUtils.checkString(request.getParameter("new_password"), "");
        boolean newPassword = password.length() > 0 || "reset_password".equals(param(request, "doit", ""));
        if (newPassword)
        {
            checkPassword(request, ctx, errors, true);
        }
        // Only those who administer users change roles; the own profile form sends none.
        boolean saveRoles = roles && admin && (request.getParameter("role_stat") != null || "modify_user_roles".equals(param(request, "doit", ""))
            || request.getParameter("hasARole") != null);
        int[] roleIds = saveRoles ? roles(request, ctx, errors) : new int[0];
        if (errors.length() == 0 && profile && !oldName.equals(user.getUsername())
            && GenSecScuUserTable.getByName(ctx, ctx.getCompanyId(), user.getUsername()) != null)
        {
            errors.append(text(ctx, "SECURITY_ERROR_USERNAME_EXISTS", new Object[] { user.getUsername() })).append('\n');
        }
        if (errors.length() > 0)
        {
            refuse(request, ctx, errors.toString().trim());
            return;
        }
        ctx.getDBContext().useTransaction();
        if (profile)
        {
            GenSecScuUserTable.updateProfile(ctx, user);
        }
        if (newPassword)
        {
            user.setPassword(SecurityContext.hashPassword(password));
            GenSecScuUserTable.updatePassword(ctx, user);
        }
        if (saveRoles)
        {
            GenSecUrmUserRoleMapTable.delByUser(ctx, userId);
            for (int roleId : roleIds)
            {
                GenSecUrmUserRoleMapTable.insert(ctx, userId, roleId);
            }
        }
        ctx.getDBContext().commit();
        request.setAttribute("showMessage", UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SECURITY_INFO_USER_INFO_UPDATED)));
    }

    /** True where the logged-in user may add users and change others' profiles and roles. */
    public static boolean mayAdminister(AustinContext ctx)
    {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        return sec.hasAccess(ObjectActionInfo.Security__modify_users) || sec.isAdmin();
    }

    /** Reads the profile fields into the user; the user name, first and last name and e-mail are required. */
    private static void readProfile(HttpServletRequest request, AustinContext ctx, GenSecScuUser user, StringBuilder errors)
    {
        user.setUsername(required(request, ctx, "user_name", ResourceList.GENERAL_INFO_USERNAME_LOWERCASE, errors));
        user.setFirstName(required(request, ctx, "first_name", ResourceList.GENERAL_INFO_FIRST_NAME_LOWERCASE, errors));
        user.setLastName(required(request, ctx, "last_name", ResourceList.GENERAL_INFO_LAST_NAME_LOWERCASE, errors));
        user.setUserEmail(required(request, ctx, "email", ResourceList.GENERAL_INFO_EMAIL_LOWERCASE, errors));
        user.setUserTitle(param(request, "user_title", ""));
        user.setUserAddress(param(request, "user_address", ""));
        user.setUserPhone(param(request, "user_phone", ""));
        user.setUserFax(param(request, "user_fax", ""));
    }

    /** The password typed twice; a missing or unequal one adds an error. */
    private static void checkPassword(HttpServletRequest request, AustinContext ctx, StringBuilder errors, boolean required)
    {
        String password = StringUtils.checkString(request.getParameter("new_password"), "");
        String confirm = StringUtils.checkString(request.getParameter("confirm_password"), "");
        if (required && password.length() == 0)
        {
            errors.append(ctx.getMessage(ResourceList.GENERAL_INFO_NEW_PASSWORD_LOWERCASE)).append(": ")
                .append(ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED)).append('\n');
        }
        else if (!password.equals(confirm))
        {
            errors.append(text(ctx, "SECURITY_ERROR_PASSWORDS_DIFFER", null)).append('\n');
        }
    }

    /** The ids of the company's roles checked in the form (role_stat); none checked adds an error. */
    private static int[] roles(HttpServletRequest request, AustinContext ctx, StringBuilder errors) throws SQLException
    {
        String[] values = request.getParameterValues("role_stat");
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; values != null && i < values.length; i++)
        {
            GenSecRolRole role = GenSecRolRoleTable.getById(ctx, Checks.checkRoleId(values[i]));
            if (role != null && role.getCompanyId() == ctx.getCompanyId() && !ids.contains(role.getRoleId()))
            {
                ids.add(role.getRoleId());
            }
        }
        if (ids.isEmpty())
        {
            errors.append(ctx.getMessage(ResourceList.SECURITY_INFO_ATLEAST_ONE_ROLE)).append('\n');
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = ids.get(i).intValue();
        }
        return result;
    }

    private static String required(HttpServletRequest request, AustinContext ctx, String name, int label, StringBuilder errors)
    {
        String value = param(request, name, "").trim();
        if (value.length() == 0)
        {
            errors.append(ctx.getMessage(label)).append(": ").append(ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED)).append('\n');
        }
        return value;
    }

    private static void refuse(HttpServletRequest request, AustinContext ctx, String message)
    {
        request.setAttribute(REFUSED, Boolean.TRUE);
        request.setAttribute("showMessage", UtilBean.showError(ctx, StringUtils.escapeForHTML(message)));
    }

    /** A text of the bundle that has no constant (the user pages' own messages). */
    static String text(AustinContext ctx, String name, Object[] args)
    {
        int id = ResourceList.getId(name);
        return (args == null) ? ctx.getMessage(id).toString() : ctx.getMessage(id, args);
    }

    /** The text with its first letter in upper case. */
    static String capitalized(String text)
    {
        return StringUtils.isEmpty(text) ? "" : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    static String param(HttpServletRequest request, String name, String defaultValue)
    {
        return StringUtils.checkString(request.getParameter(name), defaultValue);
    }
}
