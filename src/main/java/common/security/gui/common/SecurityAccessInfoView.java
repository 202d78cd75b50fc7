/*
 * Fills the two tables of a role's access page and returns an empty string, so the output lives
 * only in the tables. The first part lists, for each group row the role's query returns, the
 * role's actions as "type: action" pairs, skipping rows whose group is missing or is the default
 * group. The second part covers each type flagged "Y" for the default group, except Admin and
 * ObjectType: a header, then a check box per shown action, checked where the role holds that
 * action in the default group. Both getShownActions overloads apply the same type filter and
 * Screen rule.
 */
package common.security.gui.common;

import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.db.QueryExec;
import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenSecObtObjectType;
import common.gendb.GenSecRolRole;
import common.jspTools.TableBean;
import common.locale.ResourceList;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.security.gui.interfaces.ISecurityAccessInfoView;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.Checks;
import common.util.StringUtils;

/**
 * A role's access on the page role_security_access. It fills the page's two tables: the rights the
 * role has in each access control group other than the default one, and the system-wide rights
 * (the actions of the types that are not put in groups, and Screen__view) with a check box each
 * (swa_&lt;action name&gt;) and the link to the role's screens. The arguments are [doit, role id,
 * group id (Integers), group table, system-wide table (TableBean)].
 */
public class SecurityAccessInfoView implements ISecurityAccessInfoView
{
    /** The prefix of the check box of a system-wide action. */
    static final String PREFIX = "swa_";

    /**
     * The view keeps no state, so one shared instance serves every request.
     */
    private static final SecurityAccessInfoView INSTANCE = new SecurityAccessInfoView();

    public static SecurityAccessInfoView getInstance()
    {
        return INSTANCE;
    }

    public String getView(AustinContext ctx, Object[] args) throws Exception
    {
        String doit = (String) args[0];
        int roleId = ((Integer) args[1]).intValue();
        TableBean groupTable = (TableBean) args[3];
        TableBean systemTable = (TableBean) args[4];
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        int defaultObgId = sec.getDefaultObjectGroupId();
        // An invalid id leaves role null, which means no group rows, no granted actions (all boxes
        // unchecked) and no screens link.
        boolean validRole = Checks.isRoleIdValid(roleId);
        GenSecRolRole role = validRole ? sec.getRoleInfo(roleId) : null;

        // the rights in the access control groups
        boolean any = false;
        // Only the first column of each row is read, as the group id.
        String[][] groups = validRole ? QueryExec.getOrmByRoleId(ctx, roleId, ctx.getCompanyId()) : new String[0][];
        for (String[] row : groups)
        {
            int obgId = Checks.checkObjectGroupId(row[0]);
            GenSecObgObjectGroup obg = GenSecObgObjectGroupTable.getById(ctx, obgId);
            // The default group's actions are shown in the system-wide table below, so the group
            // table leaves that group out.
            if (obg == null || obgId == defaultObgId)
            {
                continue;
            }
            StringBuilder names = new StringBuilder();
            for (GenSecOacObjectAction action : RoleAccess.getActions(ctx, roleId, obgId))
            {
                // Each pair is escaped as a whole, and ", " goes before every name but the first.
                names.append(names.length() == 0 ? "" : ", ").append(StringUtils.escapeForHTML(
                    ObjectTypeInfo.getObjectType(action.getObjectTypeId()).getName() + ": "
                    + ObjectTypeActionsView.getDisplayNameForObjectAction(action.getName(), ctx)));
            }
            groupTable.addRow(new String[] { StringUtils.escapeForHTML(obg.getName()), names.toString() });
            any = true;
        }
        // When no row survives the checks, any stays false and the table gets a single one-cell
        // row.
        if (!any)
        {
            groupTable.addRow(new String[] { ctx.getMessage(ResourceList.ACG_INFO_NONE_AVAILABLE).toString() });
        }

        // the system-wide rights
        boolean editable = ("edit_role".equals(doit) || "ok_edit_role".equals(doit) || "new_role".equals(doit) || "add_new_role".equals(doit)
            || "delete_role_locale".equals(doit))
            && (validRole ? RoleAccess.mayChange(ctx, roleId) : sec.hasAccess(ObjectActionInfo.Security__modify_roles_access));
        // The box states come from the default group only. The boxes are editable only for the
        // listed doit values, and then only if RoleAccess.mayChange allows this role or, with no
        // valid role, the user holds Security__modify_roles_access.
        List<GenSecOacObjectAction> granted = validRole ? RoleAccess.getActions(ctx, roleId, defaultObgId) : new ArrayList<GenSecOacObjectAction>();
        for (Object id : ObjectTypeInfo.getObjectTypeIds())
        {
            int typeId = ((Integer) id).intValue();
            GenSecObtObjectType type = ObjectTypeInfo.getObjectType(typeId);
            // This filter must match the one in getShownActions(), or that list and the boxes
            // drawn here would differ.
            if (!"Y".equals(type.getDefaultObg()) || typeId == ObjectTypeInfo.Admin || typeId == ObjectTypeInfo.ObjectType)
            {
                continue;
            }
            systemTable.addHeader(new String[] { StringUtils.escapeForHTML(type.getDesc()), "" });
            for (GenSecOacObjectAction action : getShownActions(typeId))
            {
                // The box name is "swa_" plus the action name, e.g. "swa_Screen__view". Without
                // the editable condition the box is disabled.
                String box = "<input type=checkbox name=" + PREFIX + action.getName()
                    + (RoleAccess.contains(granted, action.getId()) ? " checked" : "") + (editable ? "" : " disabled") + ">";
                systemTable.addRow(new String[] { StringUtils.escapeForHTML(ObjectTypeActionsView.getDisplayNameForObjectAction(action.getName(), ctx)), box });
            }
            if (typeId == ObjectTypeInfo.Screen && role != null)
            {
                // Each value sits in a double-quoted JS string inside a single-quoted onclick
                // attribute, so it is escaped for JS first and for HTML second. The last argument
                // reads the live state of the Screen__view box on the chk_role_privileges_form
                // form.
                String js = "edit_screens(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(doit)) + "\", \"" + roleId + "\", \""
                    + StringUtils.escapeForHTML(StringUtils.escapeForJS(role.getRoleName())) + "\", \""
                    + StringUtils.escapeForHTML(StringUtils.escapeForJS(StringUtils.checkString(role.getRoleDesc(), ""))) + "\", document.chk_role_privileges_form."
                    + PREFIX + "Screen__view.checked); return false;";
                systemTable.addRow(new String[] { "<a href='#' onclick='" + js + "'>" + ctx.getMessage(ResourceList.ACG_INFO_ACG_EDIT_SCREENS) + "</a>", "" });
            }
        }
        // The result is carried by the two tables, never by this string.
        return "";
    }

    /** The actions of a type shown with a check box: for Screen only Screen__view (the pages have their own view). */
    static List<GenSecOacObjectAction> getShownActions(int objectTypeId)
    {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (Object id : ObjectTypeInfo.getObjectActionsForObjectType(objectTypeId))
        {
            GenSecOacObjectAction action = ObjectActionInfo.getObjectAction(((Integer) id).intValue());
            // For Screen, only Screen__view passes, e.g. a type with view and modify keeps just
            // its view action; every other type keeps all of its actions.
            if (objectTypeId != ObjectTypeInfo.Screen || action.getId() == ObjectActionInfo.Screen__view)
            {
                list.add(action);
            }
        }
        return list;
    }

    /** All the actions shown with a check box. */
    static List<GenSecOacObjectAction> getShownActions()
    {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (Object id : ObjectTypeInfo.getObjectTypeIds())
        {
            int typeId = ((Integer) id).intValue();
            // This applies the same condition as getView's skip test, so the result is every
            // action that gets a check box there, in the same type order.
            if ("Y".equals(ObjectTypeInfo.getObjectType(typeId).getDefaultObg()) && typeId != ObjectTypeInfo.Admin && typeId != ObjectTypeInfo.ObjectType)
            {
                list.addAll(getShownActions(typeId));
            }
        }
        return list;
    }
}
