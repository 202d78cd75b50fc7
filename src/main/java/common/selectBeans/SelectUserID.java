/*
 * Offers the company's users as a drop-down and stores the chosen user's name in the StringBean's
 * name and the user's id in the bean's type. The user list is read from the security context for
 * each control and each posted request, and only the id of a listed user is taken.
 */
package common.selectBeans;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.gendb.GenSecScuUser;

/**
 * A step choosing a user of the company into a StringBean: the user's name into its name and the
 * user's id into its type. The step's label is the bean's type as the page set it before.
 */
public class SelectUserID extends ISelectBeanAdapter
{
    private final StringBean bean;

    public SelectUserID(AustinContext ctx, StringBean bean)
    {
        // The label is read from the type now, before processRequest reuses the type to hold the
        // chosen user's id.
        super(ctx, bean.getType());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.getName() != null;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    private GenSecScuUser[] users()
    {
        try
        {
            return ctx.getSecurityContext().getUsersInCompany(ctx.getCompanyId());
        }
        catch (SQLException e)
        {
            // Database errors surface unchecked, since the step's methods declare none.
            throw new IllegalStateException(e);
        }
    }

    public String getControl(String fieldName)
    {
        GenSecScuUser[] users = users();
        String[] ids = new String[users.length];
        String[] names = new String[users.length];
        for (int i = 0; i < users.length; i++)
        {
            ids[i] = Integer.toString(users[i].getUserId());
            names[i] = users[i].getUsername();
        }
        // The type is the preselected value, so after a choice the stored id marks its user.
        return dropDown(fieldName, ids, names, bean.getType());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        GenSecScuUser[] users = users();
        for (int i = 0; i < users.length; i++)
        {
            // An id not among the company's users, or a missing value, falls through to the
            // required message and leaves the bean unchanged.
            if (Integer.toString(users[i].getUserId()).equals(value))
            {
                error = null;
                bean.setType(value);
                bean.setName(users[i].getUsername());
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
