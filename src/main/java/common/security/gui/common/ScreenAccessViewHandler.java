/*
 * Saves the screens popup for a role of the logged-in company. It starts from the role's rights in
 * the default group, drops the page view actions and adds back the pages whose boxes were posted.
 * It then replaces the role's rights in one transaction.
 */
package common.security.gui.common;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecRolRole;
import common.locale.ResourceList;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.security.gui.interfaces.ISecurityAccessInfoViewHandler;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.Checks;

/**
 * Saves the screens checked on ScreenAccessView: the role's page view actions in the company's
 * default group become the checked ones; its other rights there stay. The arguments are
 * [request, doit2, role id (Integer)].
 */
public class ScreenAccessViewHandler implements ISecurityAccessInfoViewHandler
{
    public String handleSecurityAccessInfo(AustinContext ctx, Object[] args) throws Exception
    {
        HttpServletRequest request = (HttpServletRequest) args[0];
        int roleId = ((Integer) args[2]).intValue();
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        GenSecRolRole role = Checks.isRoleIdValid(roleId) ? sec.getRoleInfo(roleId) : null;
        // The role must exist, belong to this company and be changeable by the user; otherwise
        // only the refusal message is returned and nothing changes.
        if (role == null || role.getCompanyId() != ctx.getCompanyId() || !RoleAccess.mayChange(ctx, roleId))
        {
            return ctx.getMessage(ResourceList.ACG_INFO_NO_VALID_PRIVILEGES_FOR_ROLE).toString();
        }
        int obgId = sec.getDefaultObjectGroupId();
        List<GenSecOacObjectAction> actions = new ArrayList<GenSecOacObjectAction>();
        // Every right of another type is kept, and so is Screen__view, so the system-wide rights
        // saved by SecurityAccessInfoViewHandler survive this save.
        for (GenSecOacObjectAction action : RoleAccess.getActions(ctx, roleId, obgId))
        {
            if (action.getObjectTypeId() != ObjectTypeInfo.Screen || action.getId() == ObjectActionInfo.Screen__view)
            {
                actions.add(action);
            }
        }
        for (GenSecOacObjectAction screen : ScreenAccessView.getScreens())
        {
            // A browser posts a checked box that has no value as "on" and posts nothing for an
            // unchecked one, so a page that is not posted is removed from the role.
            if ("on".equals(request.getParameter(ScreenAccessView.PREFIX + screen.getName())))
            {
                actions.add(screen);
            }
        }
        // A failure rolls back the replacement and is rethrown to the caller, so no success
        // message is returned.
        ctx.getDBContext().useTransaction();
        try
        {
            RoleAccess.replace(ctx, roleId, actions, obgId);
            ctx.getDBContext().commit();
        }
        catch (Exception e)
        {
            ctx.getDBContext().rollback();
            throw e;
        }
        return ctx.getMessage(ResourceList.SECURITY_INFO_UPDATED_ROLE, new Object[] { role.getRoleName(), role.getRoleDesc() }).toString();
    }
}
