/*
 * Saves the system-wide check boxes of the role access page for a role of the logged-in company.
 * It keeps the role's default-group rights that the page does not show, adds each shown action
 * whose box was posted, and replaces the role's rights in one transaction.
 */
package common.security.gui.common;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecRolRole;
import common.locale.ResourceList;
import common.security.gui.interfaces.ISecurityAccessInfoViewHandler;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.Checks;

/**
 * Saves the system-wide rights checked on SecurityAccessInfoView: of the actions shown there the
 * role keeps in the company's default group the checked ones; its other rights (its screens)
 * stay. The arguments are [request, doit, role id, group id (Integers)].
 */
public class SecurityAccessInfoViewHandler implements ISecurityAccessInfoViewHandler
{
    /**
     * The class holds no state, so one shared instance serves every request.
     */
    private static final SecurityAccessInfoViewHandler INSTANCE = new SecurityAccessInfoViewHandler();

    public static SecurityAccessInfoViewHandler getInstance()
    {
        return INSTANCE;
    }

    public String handleSecurityAccessInfo(AustinContext ctx, Object[] args) throws Exception
    {
        HttpServletRequest request = (HttpServletRequest) args[0];
        int roleId = ((Integer) args[2]).intValue();
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        GenSecRolRole role = Checks.isRoleIdValid(roleId) ? sec.getRoleInfo(roleId) : null;
        // A missing, foreign or unchangeable role returns "", so nothing is saved and no message
        // is shown.
        if (role == null || role.getCompanyId() != ctx.getCompanyId() || !RoleAccess.mayChange(ctx, roleId))
        {
            return "";
        }
        int obgId = sec.getDefaultObjectGroupId();
        List<GenSecOacObjectAction> shown = SecurityAccessInfoView.getShownActions();
        List<GenSecOacObjectAction> actions = new ArrayList<GenSecOacObjectAction>();
        // Rights that have no box on the page, such as the page view actions from the screens
        // popup, are carried over unchanged.
        for (GenSecOacObjectAction action : RoleAccess.getActions(ctx, roleId, obgId))
        {
            if (!RoleAccess.contains(shown, action.getId()))
            {
                actions.add(action);
            }
        }
        for (GenSecOacObjectAction action : shown)
        {
            // Unchecked and disabled boxes are not posted, so their actions are left out and
            // dropped from the role.
            if ("on".equals(request.getParameter(SecurityAccessInfoView.PREFIX + action.getName())))
            {
                actions.add(action);
            }
        }
        // A failure rolls back the replacement and is rethrown, so the success message is returned
        // only after a commit.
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
        return ctx.getMessage(ResourceList.ACG_INFO_SWA_SUCCESSFULLY_SAVED, new Object[] { role.getRoleName() }).toString();
    }
}
