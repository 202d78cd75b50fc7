/*
 * Offers the company's users as a multiple-choice list and stores the chosen users' ids, joined by
 * commas, and their names, joined by a comma and a space, in the UserIdsBean. The user list is
 * read from the security context for each control and each posted request. Posted ids are matched
 * against that list, so unknown ids are dropped.
 */
package common.selectBeans;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.UserIdsBean;
import common.context.AustinContext;
import common.gendb.GenSecScuUser;
import common.locale.ResourceList;
import common.util.StringUtils;

/** A step choosing one or more users of the company into a UserIdsBean (their ids and names joined by commas). */
public class SelectUserIds extends ISelectBeanAdapter
{
    private final UserIdsBean bean;

    public SelectUserIds(AustinContext ctx, UserIdsBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_USER).toString());
        this.bean = bean;
    }

    private GenSecScuUser[] users()
    {
        try
        {
            return ctx.getSecurityContext().getUsersInCompany(ctx.getCompanyId());
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public boolean isSelected()
    {
        return bean.userIds != null;
    }

    public String getSelectedText()
    {
        return bean.userNames;
    }

    public String getControl(String fieldName)
    {
        // The stored ids, split at commas, mark which options start out selected.
        List<String> chosen = Arrays.asList(StringUtils.checkString(bean.userIds).split(","));
        // Built here rather than through dropDown because it allows several choices and shows six
        // rows; the field name and user names are escaped for HTML.
        StringBuffer sb = new StringBuffer("<select class=form multiple size=6 name='").append(StringUtils.escapeForHTML(fieldName)).append("'>");
        GenSecScuUser[] users = users();
        for (int i = 0; i < users.length; i++)
        {
            // The id is a decimal number, so it goes into the attribute as is.
            String id = Integer.toString(users[i].getUserId());
            sb.append("<option value='").append(id).append("'").append(chosen.contains(id) ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(users[i].getUsername())).append("</option>");
        }
        return sb.append("</select>").toString();
    }

    /** Takes the chosen users of the company; at least one is needed. */
    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String[] values = request.getParameterValues(fieldName);
        // When no option is chosen there are no parameter values at all; that case is handled here
        // as an empty list.
        List<String> posted = (values == null) ? Arrays.<String>asList() : Arrays.asList(values);
        StringBuffer ids = new StringBuffer();
        StringBuffer names = new StringBuffer();
        GenSecScuUser[] users = users();
        // The joined order follows the company's user list, not the posting order, and each user
        // is added at most once even if its id is posted twice. Example: posting "7" and "3", with
        // users 3 ann and 7 bob listed in that order, gives ids "3,7" and names "ann, bob".
        for (int i = 0; i < users.length; i++)
        {
            if (posted.contains(Integer.toString(users[i].getUserId())))
            {
                ids.append(ids.length() == 0 ? "" : ",").append(users[i].getUserId());
                names.append(names.length() == 0 ? "" : ", ").append(users[i].getUsername());
            }
        }
        // If no listed user was chosen, the bean is left unchanged.
        if (ids.length() == 0)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        error = null;
        bean.userIds = ids.toString();
        bean.userNames = names.toString();
        return true;
    }
}
