package common.security.gui.common;

import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.gendb.GenSecOacObjectAction;
import common.locale.ResourceList;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.security.gui.interfaces.ISecurityAccessInfoView;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The screens a role may open (page edit_screen_access_popup): every page's view action with a
 * check box (screen_&lt;action name&gt;), checked where the role has it in the company's default
 * group. Where the role may view all screens (view_all_screens), every box is checked and fixed.
 * The arguments are [doit2, role id (Integer), view all screens (Boolean)].
 */
public class ScreenAccessView implements ISecurityAccessInfoView
{
    /** The prefix of the check box of a screen. */
    static final String PREFIX = "screen_";

    public String getView(AustinContext ctx, Object[] args) throws Exception
    {
        int roleId = ((Integer) args[1]).intValue();
        boolean viewAll = args.length > 2 && Boolean.TRUE.equals(args[2]);
        int obgId = ((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId();
        List<GenSecOacObjectAction> granted = Checks.isRoleIdValid(roleId) ? RoleAccess.getActions(ctx, roleId, obgId)
            : new ArrayList<GenSecOacObjectAction>();
        StringBuilder sb = new StringBuilder();
        sb.append("<table border=0 cellspacing=0 cellpadding=2>\n");
        sb.append("<tr><th align=left colspan=2>").append(ctx.getMessage(ResourceList.ACG_INFO_ACG_EDIT_SCREENS)).append("</th></tr>\n");
        for (GenSecOacObjectAction action : getScreens())
        {
            boolean checked = viewAll || RoleAccess.contains(granted, action.getId());
            sb.append("<tr><td><input type=checkbox name=").append(PREFIX).append(action.getName()).append(checked ? " checked" : "")
                .append(viewAll ? " disabled" : "").append("></td><td>")
                .append(StringUtils.escapeForHTML(ObjectTypeActionsView.getDisplayNameForObjectAction(action.getName(), ctx)))
                .append("</td></tr>\n");
        }
        sb.append("</table>\n");
        return sb.toString();
    }

    /** The view actions of the pages (not Screen__view, which gives all of them). */
    static List<GenSecOacObjectAction> getScreens()
    {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (GenSecOacObjectAction action : ObjectActionInfo.getObjectActions())
        {
            if (action.getObjectTypeId() == ObjectTypeInfo.Screen && action.getId() != ObjectActionInfo.Screen__view)
            {
                list.add(action);
            }
        }
        return list;
    }
}
