package common.security.interfaces;

import java.sql.SQLException;
import java.util.AbstractList;
import java.util.ArrayList;

import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecScuUser;

/**
 * Tells what the logged-in user may do, and keeps the roles and their rights. A right is an
 * object action given to a role in an access control group; the rights in the company's default
 * group apply everywhere (system-wide).
 */
public interface ISecurityAccessHandler
{
    /** True when one of the user's roles has the action system-wide. */
    boolean hasAccess(int objectActionId);

    /** True when one of the user's roles has the action in the access control group. */
    boolean hasAccess(int objectActionId, int obgId);

    boolean isAdmin();

    boolean hasAccessToObjectActionForRole(int roleId, int objectActionId) throws SQLException;

    boolean hasAccessToObjectActionForRole(int roleId, int objectActionId, int obgId) throws SQLException;

    boolean hasAccessToObjectActionForUser(int userId, int companyId, int objectActionId) throws SQLException;

    /**
     * True when the list of object action names (as the roles of a group are read, "a,b,c") holds
     * the action.
     */
    boolean hasAccessToObjectAction(String objectActionNames, int objectActionId);

    /**
     * The locales (Locale) the user may see in the catalog: those of the user's roles for the
     * catalog (a role's own for it, else its locales for all containers, else all the company's).
     */
    java.util.Set getValidLocalesForUserForCatalog(int catalogId);

    /** Records the object types of the actions as types of the group (besides those it has). */
    void updateObjectTypesForObjectGroup(int companyId, GenSecOacObjectAction[] actions, int obgId) throws SQLException;

    /**
     * The warnings (HTML) about the actions (GenSecOacObjectAction) to give the role in the group
     * that cannot be used without the list action of their type; "" when there are none.
     */
    String generatePrivilegeMessages(int roleId, int obgId, ArrayList actions) throws SQLException;

    int getDefaultObjectGroupId();

    /** The ids (Integers) of the groups in which the user has the action. */
    ArrayList getObjectGroupsWithObjectAction(int objectActionId);

    /** The ids (Integers) of the user's actions of an object type in a group. */
    AbstractList getObjectTypeActionIdListForObjectGroup(int objectTypeId, int obgId);

    GenSecScuUser[] getUsersInCompany(int companyId) throws SQLException;

    GenSecRolRole[] getAllRoles() throws SQLException;

    GenSecRolRole[] getAllRolesForCompany(int companyId) throws SQLException;

    GenSecRolRole[] getRolesForUser(int userId, int companyId) throws SQLException;

    GenSecRolRole getRoleInfo(int roleId) throws SQLException;

    void updateRole(GenSecRolRole role) throws SQLException;

    void deleteRole(GenSecRolRole role) throws SQLException;

    void deleteUserRole(int userId, int roleId) throws SQLException;

    GenSecOacObjectAction[] getSystemWideObjectTypeActionsForRole(int roleId) throws SQLException;

    GenSecOacObjectAction[] getDefaultGroupSpecificObjectTypeActionsForRole(int roleId) throws SQLException;

    GenSecOacObjectAction[] getScreenObjectTypeActionsForRole(int roleId) throws SQLException;

    /** Gives the role the actions in the group, besides those it has. */
    void updateObjectActionsForRole(int companyId, int roleId, GenSecOacObjectAction[] actions, int obgId) throws SQLException;

    /** Makes the actions the role's only ones in the group. */
    void replaceObjectActionsForRole(int companyId, int roleId, GenSecOacObjectAction[] actions, int obgId) throws SQLException;

    void removeObjectActionsForRole(int companyId, int roleId) throws SQLException;

    int insertObjectGroup(GenSecObgObjectGroup obg) throws SQLException;

    void updateObjectGroup(GenSecObgObjectGroup obg) throws SQLException;

    /**
     * What a select bean of objects (catalogs, hierarchies, ...) needs to offer only those on which
     * the user has the object action: the action's id, checked against each object's group.
     */
    Object getSelectBeanSecurityObject(int objectActionId);

    /** The locales (java.util.Locale) in which the user's company keeps item data. */
    java.util.Set getCompanyLocales();

    /** The cache of the answers to the user's access checks (the rights of the user's roles). */
    com.ibm.ccd.element.interfaces.ICache getAccessCache();

    /** The cache of the user's roles whose rights the access checks read. */
    com.ibm.ccd.element.interfaces.ICache getRoleCache();
}
