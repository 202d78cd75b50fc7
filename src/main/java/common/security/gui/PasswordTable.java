package common.security.gui;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The password of a user in the user view: the new password typed twice (new_password,
 * confirm_password), required for a new user; an existing user's password is changed by its own
 * button (doit reset_password) or along with a save of the profile.
 */
public class PasswordTable
{
    public PasswordTable()
    {
    }

    /**
     * check_reset_password_form(submit, doit2): false (after a message) where the two passwords
     * differ; with submit, posts the form to set the new password.
     */
    public String getJS(AustinContext ctx)
    {
        return "<script language='JavaScript'>\n"
            + "function check_reset_password_form(submit, doit2)\n{\n"
            + "  var f = document.usr_info_form;\n"
            + "  if (f.new_password == null) return true;\n"
            + "  if (f.new_password.value != f.confirm_password.value)\n  {\n"
            + "    alert(\"" + StringUtils.escapeForJS(UserView.text(ctx, "SECURITY_ERROR_PASSWORDS_DIFFER", null)) + "\");\n"
            + "    return false;\n  }\n"
            + "  if (submit)\n  {\n    f.doit.value = 'reset_password';\n    f.submit();\n  }\n"
            + "  return true;\n}\n</script>\n";
    }

    /** The table for the user of the id (a new user where the id is not one). */
    public String getTable(HttpServletRequest request, AustinContext ctx, int subMenu, int userId) throws SQLException
    {
        return getHTML(request, ctx, subMenu, Checks.isUserIdValid(userId) ? "view_user" : "new_user", "-1", userId);
    }

    public String getHTML(HttpServletRequest request, AustinContext ctx, int subMenu, String doit, String doit2, int userIDField)
        throws SQLException
    {
        GenSecScuUser user = Checks.isUserIdValid(userIDField) ? GenSecScuUserTable.getById(ctx, userIDField) : null;
        boolean isNew = "new_user".equals(doit) || "add_new_user".equals(doit2);
        boolean editable = isNew || (user != null && user.getCompanyId() == ctx.getCompanyId() && UserProfileTable.mayChange(ctx, user.getUserId()))
            || (user == null && UserProfileTable.isRefused(request));
        if (!editable)
        {
            return "";
        }
        TableBean table = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.ADMINISTRATION_INFO_PASSWORD), 2, null, null);
        table.setType(TableBean.TYPE_PROPERTIES);
        String required = (user == null) ? " " + ctx.getImage(ResourceList.COMMON_IMAGE_REQUIRED) : "";
        table.addRow(new String[] { UserView.capitalized(ctx.getMessage(ResourceList.GENERAL_INFO_NEW_PASSWORD_LOWERCASE).toString()) + required,
            "<input type=password class=form size=30 name=new_password value=''>" });
        table.addRow(new String[] { UserView.capitalized(ctx.getMessage(ResourceList.GENERAL_INFO_CONFIRM_PASSWORD_LOWERCASE).toString()) + required,
            "<input type=password class=form size=30 name=confirm_password value=''>" });
        StringBuilder sb = new StringBuilder(table.displayTable());
        if (user != null)
        {
            String text = UserView.text(ctx, "SECURITY_INFO_CHANGE_PASSWORD", null);
            sb.append(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), text,
                "onclick='check_reset_password_form(true, document.usr_info_form.doit2); return false'", true, text));
        }
        return sb.append("<br>\n").toString();
    }
}
