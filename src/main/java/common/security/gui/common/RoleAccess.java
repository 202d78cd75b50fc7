package common.security.gui.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecRacRoleAccess;
import common.gendb.GenSecRacRoleAccessTable;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;

/** The rights of a role in one access control group, as the role access views read and replace them. */
class RoleAccess
{
    /** The role's actions in the group. */
    static List<GenSecOacObjectAction> getActions(AustinContext ctx, int roleId, int obgId) throws SQLException
    {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (GenSecRacRoleAccess rac : GenSecRacRoleAccessTable.getByRole(ctx, roleId))
        {
            GenSecOacObjectAction action = ObjectActionInfo.getObjectAction(ObjectActionInfo.getObjectActionId(rac.getObjectActionName()));
            if (action != null && rac.getObjectGroupId() == obgId)
            {
                list.add(action);
            }
        }
        return list;
    }

    /** True when the role has the action among the actions. */
    static boolean contains(List<GenSecOacObjectAction> actions, int objectActionId)
    {
        for (GenSecOacObjectAction action : actions)
        {
            if (action.getId() == objectActionId)
            {
                return true;
            }
        }
        return false;
    }

    /** Makes the actions the role's only ones in the group. */
    static void replace(AustinContext ctx, int roleId, List<GenSecOacObjectAction> actions, int obgId) throws SQLException
    {
        ((ISecurityAccessHandler) ctx.getSecurityContext()).replaceObjectActionsForRole(ctx.getCompanyId(), roleId,
            actions.toArray(new GenSecOacObjectAction[actions.size()]), obgId);
    }

    /** Only a user who may change roles' access changes a role, and never a role with administrator access. */
    static boolean mayChange(AustinContext ctx, int roleId) throws SQLException
    {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        return sec.hasAccess(ObjectActionInfo.Security__modify_roles_access) && !sec.hasAccessToObjectActionForRole(roleId, ObjectActionInfo.Admin__access);
    }
}
