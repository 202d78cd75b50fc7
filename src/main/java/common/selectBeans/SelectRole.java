/*
 * Lists the company's roles in a drop-down and writes the posted role's id and name into the
 * RoleBean. -1 is both the bean's unset id and the value of the optional "none" entry. isSelected
 * tells the two apart by the role name, which processRequest sets when "none" is picked. roles()
 * is re-read for rendering and again for processing, with the Admin filter applied each time.
 */
package common.selectBeans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.RoleBean;
import common.context.AustinContext;
import common.gendb.GenSecRolRole;
import common.locale.ResourceList;

/**
 * A step choosing a role of the company into a RoleBean. With excludeAdmin, the "Admin" role (which
 * holds every right) is not offered; with withNone, "none" (id -1) may be chosen.
 */
public class SelectRole extends ISelectBeanAdapter
{
    public static final String ADMIN_ROLE = "Admin";

    private final RoleBean bean;
    private final boolean excludeAdmin;
    private final boolean withNone;

    public SelectRole(AustinContext ctx, RoleBean bean, boolean excludeAdmin, boolean withNone)
    {
        super(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_ROLE).toString());
        this.bean = bean;
        this.excludeAdmin = excludeAdmin;
        this.withNone = withNone;
    }

    public boolean isSelected()
    {
        // Id -1 with a null name means nothing is chosen. With withNone, id -1 with a name means
        // "none" was chosen. Without withNone, id -1 is never a selection.
        return bean.getRoleId() != -1 || (withNone && bean.getRoleName() != null);
    }

    public String getSelectedText()
    {
        return bean.getRoleName();
    }

    private List<GenSecRolRole> roles()
    {
        List<GenSecRolRole> list = new ArrayList<GenSecRolRole>();
        try
        {
            GenSecRolRole[] all = ctx.getSecurityContext().getAllRolesForCompany(ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                // The name test is exact and case-sensitive, so only a role named precisely
                // "Admin" is left out.
                if (!(excludeAdmin && ADMIN_ROLE.equals(all[i].getRoleName())))
                {
                    list.add(all[i]);
                }
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public String getControl(String fieldName)
    {
        List<GenSecRolRole> roles = roles();
        // For 4 roles with withNone, n = 5: the none entry takes index 0 and the roles take 1 to
        // 4. k tracks the next free slot.
        int n = roles.size() + (withNone ? 1 : 0);
        String[] ids = new String[n];
        String[] names = new String[n];
        int k = 0;
        if (withNone)
        {
            ids[k] = "-1";
            names[k++] = ctx.getMessage(ResourceList.SELECTBEANS_INFO_NONE_SELECTED).toString();
        }
        for (GenSecRolRole role : roles)
        {
            ids[k] = Integer.toString(role.getRoleId());
            names[k++] = role.getRoleName();
        }
        return dropDown(fieldName, ids, names, Integer.toString(bean.getRoleId()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        // The none value is checked before the role list, so it is accepted without reading the
        // roles.
        if (withNone && "-1".equals(value))
        {
            error = null;
            bean.setRoleId(-1);
            // Storing the localized none label as the name is what makes isSelected report true
            // for id -1.
            bean.setRoleName(ctx.getMessage(ResourceList.SELECTBEANS_INFO_NONE_SELECTED).toString());
            return true;
        }
        for (GenSecRolRole role : roles())
        {
            if (Integer.toString(role.getRoleId()).equals(value))
            {
                error = null;
                bean.setRoleId(role.getRoleId());
                bean.setRoleName(role.getRoleName());
                return true;
            }
        }
        // An unknown or missing value gets the invalid-role message, not the generic
        // value-required one.
        error = ctx.getMessage(ResourceList.SECURITY_ERROR_INVALID_ROLE).toString();
        return false;
    }
}
