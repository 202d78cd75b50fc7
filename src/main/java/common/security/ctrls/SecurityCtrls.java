package common.security.ctrls;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenSecScuUser;
import common.util.StringUtils;
import common.web.webobjects.controls.SelectIdCtrl;

/** Form controls of the security objects: drop-down lists of the company's access control groups and users. */
public class SecurityCtrls
{
    /** A drop-down of the access control groups of the context's company, with the given one selected. */
    public static SelectIdCtrl newDropDownObgs(AustinContext ctx, String name, int selectedObgId) throws AustinException
    {
        GenSecObgObjectGroup[] groups;
        try
        {
            groups = GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId());
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the access control groups", e);
        }
        String[] labels = new String[groups.length];
        int[] ids = new int[groups.length];
        for (int i = 0; i < groups.length; i++)
        {
            labels[i] = groups[i].getName();
            ids[i] = groups[i].getId();
        }
        return new SelectIdCtrl(ctx, name, labels, ids, selectedObgId);
    }

    /**
     * A drop-down of the access control groups of the context's company in which the user has the
     * object action (e.g. Workflow__edit), and the selected one whatever it is; all of them for an
     * administrator.
     */
    public static SelectIdCtrl newDropDownObgs(AustinContext ctx, String name, int selectedObgId, int objectActionId) throws AustinException
    {
        common.security.interfaces.ISecurityAccessHandler sec = (common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext();
        java.util.List groupIds = sec.getObjectGroupsWithObjectAction(objectActionId);
        GenSecObgObjectGroup[] groups;
        try
        {
            groups = GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId());
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the access control groups", e);
        }
        java.util.List<GenSecObgObjectGroup> shown = new java.util.ArrayList<GenSecObgObjectGroup>();
        for (GenSecObgObjectGroup group : groups)
        {
            if (sec.isAdmin() || group.getId() == selectedObgId || groupIds.contains(Integer.valueOf(group.getId())))
            {
                shown.add(group);
            }
        }
        String[] labels = new String[shown.size()];
        int[] ids = new int[shown.size()];
        for (int i = 0; i < shown.size(); i++)
        {
            labels[i] = shown.get(i).getName();
            ids[i] = shown.get(i).getId();
        }
        return new SelectIdCtrl(ctx, name, labels, ids, selectedObgId);
    }

    /** A drop-down of the users of the context's company (by name, then user name), with the given one selected. */
    public static SelectIdCtrl newDropDownUsers(AustinContext ctx, String name, int selectedUserId) throws AustinException
    {
        GenSecScuUser[] users;
        try
        {
            users = ctx.getSecurityContext().getUsersInCompany(ctx.getCompanyId());
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the users", e);
        }
        String[] labels = new String[users.length];
        int[] ids = new int[users.length];
        for (int i = 0; i < users.length; i++)
        {
            String full = (StringUtils.checkString(users[i].getFirstName(), "") + " "
                + StringUtils.checkString(users[i].getLastName(), "")).trim();
            labels[i] = full.length() == 0 ? users[i].getUsername() : full + " (" + users[i].getUsername() + ")";
            ids[i] = users[i].getUserId();
        }
        return new SelectIdCtrl(ctx, name, labels, ids, selectedUserId);
    }
}
