package common.security.gui;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.security.interfaces.IUserData;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The profile of a user in the user view: user name, first and last name, e-mail, title, address,
 * phone and fax, as fields of the view's form (usr_info_form) for whoever may change them (those
 * who administer users, and each user for the own profile), as text for others.
 */
public class UserProfileTable
{
    /** The names of the form's fields, in the order shown. */
    static final String[] FIELDS = { "user_name", "first_name", "last_name", "email", "user_title", "user_address", "user_phone", "user_fax" };

    public UserProfileTable()
    {
    }

    /** No scripts of its own: the page's form scripts check and post the fields. */
    public String getJS(AustinContext ctx)
    {
        return "";
    }

    /**
     * The table of the user's profile. A new user (doit new_user) or a refused add shows the values
     * of the request (or the newUserName, newFirstName, newLastName given); a user that exists shows
     * the stored values, or the request's after a refused save.
     */
    public String getHTML(HttpServletRequest request, AustinContext ctx, int subMenu, String doit, int userIDField, String newUserName,
        String newFirstName, String newLastName) throws SQLException
    {
        GenSecScuUser user = Checks.isUserIdValid(userIDField) ? GenSecScuUserTable.getById(ctx, userIDField) : null;
        if (user != null && user.getCompanyId() != ctx.getCompanyId())
        {
            user = null;
        }
        boolean refused = isRefused(request);
        String[] values = new String[FIELDS.length];
        if (user != null && !refused)
        {
            values = new String[] { user.getUsername(), user.getFirstName(), user.getLastName(), user.getUserEmail(), user.getUserTitle(),
                user.getUserAddress(), user.getUserPhone(), user.getUserFax() };
        }
        else
        {
            for (int i = 0; i < FIELDS.length; i++)
            {
                values[i] = request.getParameter(FIELDS[i]);
            }
            values[0] = StringUtils.checkString(values[0], StringUtils.checkString(newUserName, ""));
            values[1] = StringUtils.checkString(values[1], StringUtils.checkString(newFirstName, ""));
            values[2] = StringUtils.checkString(values[2], StringUtils.checkString(newLastName, ""));
        }
        boolean editable = "new_user".equals(doit) || (user != null && mayChange(ctx, user.getUserId())) || (user == null && refused);
        int[] labels = { ResourceList.GENERAL_INFO_USER_NAME, ResourceList.GENERAL_INFO_FIRST_NAME, ResourceList.GENERAL_INFO_LAST_NAME,
            ResourceList.GENERAL_INFO_EMAIL, ResourceList.GENERAL_INFO_TITLE, ResourceList.GENERAL_INFO_ADDRESS, ResourceList.GENERAL_INFO_PHONE,
            ResourceList.GENERAL_INFO_FAX };
        TableBean table = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.GENERAL_INFO_USER_INFORMATION), 2, null, null);
        table.setType(TableBean.TYPE_PROPERTIES);
        for (int i = 0; i < FIELDS.length; i++)
        {
            String value = StringUtils.escapeForHTML(StringUtils.checkString(values[i], ""));
            String label = ctx.getMessage(labels[i]).toString() + (i < 4 && editable ? " " + ctx.getImage(ResourceList.COMMON_IMAGE_REQUIRED) : "");
            String cell = editable ? "<input type=text class=form size=40 name=" + FIELDS[i] + " value=\"" + value + "\">" : value;
            table.addRow(new String[] { label, cell });
        }
        StringBuilder sb = new StringBuilder(table.displayTable());
        // A user that exists is saved by its own button; a new user by the page's button.
        if (editable && user != null)
        {
            sb.append(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                ctx.getMessage(ResourceList.SECURITY_INFO_SAVE_CURRENT_USER_INFO).toString(),
                "onclick='save_usr_info_form(\"" + user.getUserId() + "\", \"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(user.getUsername()))
                    + "\"); return false'", true, null));
        }
        return sb.append("<br>\n").toString();
    }

    /** True where the logged-in user may change the user's profile: those who administer users, and the user. */
    static boolean mayChange(AustinContext ctx, int userId)
    {
        return UserView.mayAdminister(ctx) || userId == ((IUserData) ctx.getSecurityContext()).getUserId();
    }

    /** True where the request carries a refused action, so the form shows what was typed. */
    static boolean isRefused(HttpServletRequest request)
    {
        return request.getAttribute(UserView.REFUSED) != null;
    }
}
