package common.context;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import common.enum_.gen.DateInputEnum;
import common.enum_.gen.TimezoneEnum;
import common.enum_.gen.UserSettingEnum;
import common.gendb.GenSecCmpCompany;
import common.gendb.GenSecCmpCompanyTable;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecRacRoleAccess;
import common.gendb.GenSecRacRoleAccessTable;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRolRoleTable;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.gendb.GenSecUrmUserRoleMapTable;
import common.gendb.GenSecUstUserSetting;
import common.gendb.GenSecUstUserSettingTable;
import common.logger.Logger;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.security.interfaces.IUserSettingMgr;

/** The session's login: the user, the company, the effective company and the user's rights. */
public class SecurityContext implements ISecurityAuthenticationHandler, ISecurityAccessHandler, IUserData, IUserSettingMgr, Serializable
{
    private final AustinContext ctx;
    private boolean valid;
    private GenSecScuUser user = new GenSecScuUser();
    private int userId = -1;
    private String username;
    private int companyId = -1;
    private String companyCode;
    private int effCmpId = -1;
    private String effCmpCode;
    private String effCmpName;
    private int logFlag;
    private boolean vendorUser;
    /** The default group of the user's own company, which holds the system-wide rights. */
    private int ownDefaultObgId = -1;
    private int effDefaultObgId = -1;
    /** The ids of the user's object actions, by the id of the group they are given in. */
    private Map<Integer, Set<Integer>> rights = new HashMap<Integer, Set<Integer>>();
    /** The user's roles whose rights are held (the role cache). */
    GenSecRolRole[] roles = new GenSecRolRole[0];
    /** The access checks asked and those answered from the rights held (the access cache's figures). */
    long accessRequests;
    long accessHits;
    /** Set by a flush of the security caches: the next access check reads the rights again. */
    boolean rightsFlushed;

    SecurityContext(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    // ------------------------------------------------------------------ login

    public void validate(String username, String password, String companyCode)
    {
        valid = false;
        try
        {
            GenSecCmpCompany cmp = GenSecCmpCompanyTable.getByCode(ctx, companyCode);
            GenSecScuUser user = (cmp == null) ? null : GenSecScuUserTable.getByName(ctx, cmp.getCompanyId(), username);
            if (user == null || user.isDisabled() || !checkPassword(password, user.getPassword()))
            {
                return;
            }
            fill(user, cmp);
            loadRights();
            valid = true;
            // The user's time zone applies to the session's dates, as the user settings page sets it when saved.
            TimezoneEnum zone = TimezoneEnum.getEnumFromDbName(getUserSettingValue(UserSettingEnum.TIMEZONE_ENUM.db, "DEFAULT_INSTANCE"));
            ctx.getDateContext().setTimeDifference(zone == null ? 0 : Integer.parseInt(zone.getOffset()));
        }
        catch (SQLException e)
        {
            Logger.getLogger("security").error("validate " + username + "/" + companyCode, e);
        }
    }

    /**
     * Acts for the user of the company without a password, as the invoker and the uploader do;
     * false when there is no such user or the user is disabled.
     */
    public boolean validateWithoutPassword(String username, String companyCode)
    {
        valid = false;
        try
        {
            GenSecCmpCompany cmp = GenSecCmpCompanyTable.getByCode(ctx, companyCode);
            GenSecScuUser user = (cmp == null) ? null : GenSecScuUserTable.getByName(ctx, cmp.getCompanyId(), username);
            if (user == null || user.isDisabled())
            {
                return false;
            }
            fill(user, cmp);
            loadRights();
            valid = true;
        }
        catch (SQLException e)
        {
            Logger.getLogger("security").error("validateWithoutPassword " + username + "/" + companyCode, e);
        }
        return valid;
    }

    /**
     * Acts for the user who made a scheduled job, without a login: the scheduler runs the job
     * with the user's company and rights. False when the user is missing or disabled.
     */
    public boolean validateForJob(int userId, int effCmpId)
    {
        valid = false;
        try
        {
            GenSecScuUser user = GenSecScuUserTable.getById(ctx, userId);
            if (user == null || user.isDisabled())
            {
                return false;
            }
            fill(user, GenSecCmpCompanyTable.getById(ctx, user.getCompanyId()));
            loadRights();
            GenSecCmpCompany eff = GenSecCmpCompanyTable.getById(ctx, effCmpId);
            if (eff != null && eff.getCompanyId() != companyId && vendorUser)
            {
                setEffCmp(eff);
            }
            valid = true;
        }
        catch (SQLException e)
        {
            Logger.getLogger("security").error("validateForJob " + userId, e);
        }
        return valid;
    }

    private void fill(GenSecScuUser user, GenSecCmpCompany cmp) throws SQLException
    {
        this.user = user;
        this.userId = user.getUserId();
        this.username = user.getUsername();
        this.companyId = cmp.getCompanyId();
        this.companyCode = cmp.getCompanyCode();
        this.logFlag = user.getLogFlag();
        this.vendorUser = cmp.isVendor();
        setEffCmp(cmp);
        ownDefaultObgId = effDefaultObgId;
    }

    /** The data of another user of the company, or null; it is not a login. */
    public IUserData getUserData(int userId, int companyId) throws SQLException
    {
        GenSecScuUser other = GenSecScuUserTable.getById(ctx, userId);
        return (other == null || other.getCompanyId() != companyId) ? null : getUserProfile(userId);
    }

    /** The data of another user, or null; it is not a login. */
    public IUserData getUserProfile(int userId) throws SQLException
    {
        GenSecScuUser other = GenSecScuUserTable.getById(ctx, userId);
        if (other == null)
        {
            return null;
        }
        SecurityContext profile = new SecurityContext(ctx);
        profile.fill(other, GenSecCmpCompanyTable.getById(ctx, other.getCompanyId()));
        return profile;
    }

    public boolean isValid()
    {
        return valid;
    }

    /** Only a vendor user may work in another company than the own one. */
    public boolean setEffCmpUsingCode(String companyCode)
    {
        try
        {
            GenSecCmpCompany cmp = GenSecCmpCompanyTable.getByCode(ctx, companyCode);
            if (cmp == null || (cmp.getCompanyId() != companyId && !vendorUser))
            {
                return false;
            }
            setEffCmp(cmp);
            return true;
        }
        catch (SQLException e)
        {
            Logger.getLogger("security").error("setEffCmpUsingCode " + companyCode, e);
            return false;
        }
    }

    private void setEffCmp(GenSecCmpCompany cmp) throws SQLException
    {
        effCmpId = cmp.getCompanyId();
        effCmpCode = cmp.getCompanyCode();
        effCmpName = cmp.getCompanyName();
        GenSecObgObjectGroup obg = GenSecObgObjectGroupTable.getByName(ctx, GenSecObgObjectGroupTable.DEFAULT_GROUP_NAME, effCmpId);
        effDefaultObgId = (obg == null) ? -1 : obg.getId();
    }

    /** Reads the rights of the user's roles. */
    private void loadRights() throws SQLException
    {
        Map<Integer, Set<Integer>> map = new HashMap<Integer, Set<Integer>>();
        for (GenSecRacRoleAccess rac : GenSecRacRoleAccessTable.getByUser(ctx, userId))
        {
            int id = ObjectActionInfo.getObjectActionId(rac.getObjectActionName());
            if (id != -1)
            {
                map.computeIfAbsent(rac.getObjectGroupId(), k -> new HashSet<Integer>()).add(id);
            }
        }
        rights = map;
        roles = GenSecRolRoleTable.getByUser(ctx, userId, companyId);
    }

    /** PBKDF2 rounds for a newly stored password. */
    private static final int PASSWORD_ROUNDS = 210000;

    /** A password as stored: a random salt, the rounds and the PBKDF2 (HMAC-SHA-256) of the password, "salt$rounds$hash". */
    public static String hashPassword(String password)
    {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String s = hex(salt);
        return s + "$" + PASSWORD_ROUNDS + "$" + hex(pbkdf2(password, s, PASSWORD_ROUNDS));
    }

    /** Checks a password against its stored form; a stored "salt$hash" is the SHA-256 of salt and password, as stored before. */
    private static boolean checkPassword(String password, String stored)
    {
        String[] p = (stored == null) ? new String[0] : stored.split("\\$", -1);
        if (p.length < 2 || p.length > 3 || p[0].isEmpty())
        {
            return false;
        }
        byte[] hash = (p.length == 2) ? sha256(p[0] + password) : pbkdf2(password, p[0], Integer.parseInt(p[1]));
        return MessageDigest.isEqual(p[p.length - 1].getBytes(StandardCharsets.UTF_8), hex(hash).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] pbkdf2(String password, String salt, int rounds)
    {
        try
        {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
                new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), rounds, 256)).getEncoded();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String s)
    {
        try
        {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ the user

    public int getUserId()
    {
        return userId;
    }

    public String getUsername()
    {
        return username;
    }

    public int getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(int companyId)
    {
        this.companyId = companyId;
    }

    public String getCompanyCode()
    {
        return companyCode;
    }

    public String getFirstName()
    {
        return user.getFirstName();
    }

    public String getLastName()
    {
        return user.getLastName();
    }

    public String getUserTitle()
    {
        return user.getUserTitle();
    }

    public String getUserEmail()
    {
        return user.getUserEmail();
    }

    public String getUserAddress()
    {
        return user.getUserAddress();
    }

    public String getUserPhone()
    {
        return user.getUserPhone();
    }

    public String getUserFax()
    {
        return user.getUserFax();
    }

    public int getLogFlag()
    {
        return logFlag;
    }

    public int getEffCmpId()
    {
        return effCmpId;
    }

    public String getEffCmpCode()
    {
        return effCmpCode;
    }

    public String getEffCmpName()
    {
        return effCmpName;
    }

    /** True for a user of the company whose record says it is the vendor's own company. */
    public boolean isVendorUser()
    {
        return vendorUser;
    }

    // ------------------------------------------------------------------ rights of the user

    public boolean hasAccess(int objectActionId)
    {
        return hasAccess(objectActionId, ownDefaultObgId);
    }

    /** True when one of the user's roles has the action in the access control group. */
    public boolean hasAccess(int objectActionId, int obgId)
    {
        countAccessCheck();
        Set<Integer> ids = rights.get(obgId);
        // a page's view right is granted by Screen__view too
        GenSecOacObjectAction action = ObjectActionInfo.getObjectAction(objectActionId);
        return valid && ids != null && (ids.contains(objectActionId) || (action != null
            && action.getObjectTypeId() == ObjectTypeInfo.Screen && ids.contains(ObjectActionInfo.Screen__view)));
    }

    /** Counts an access check; after a flush of the security caches the rights are read again first. */
    private void countAccessCheck()
    {
        accessRequests++;
        if (!rightsFlushed)
        {
            accessHits++;
            return;
        }
        rightsFlushed = false;
        try
        {
            if (valid)
            {
                loadRights();
            }
        }
        catch (SQLException e)
        {
            Logger.getLogger("security").error("rights of " + userId, e);
        }
    }

    /** The cache of the rights the user's roles give (its objects are answers, not listed). */
    public com.ibm.ccd.element.interfaces.ICache getAccessCache()
    {
        return new SecurityCache(this, false);
    }

    /** The cache of the user's roles whose rights are held. */
    public com.ibm.ccd.element.interfaces.ICache getRoleCache()
    {
        return new SecurityCache(this, true);
    }

    /** The number of (access control group, object action) rights held. */
    int rightsCount()
    {
        int n = 0;
        for (Set<Integer> ids : rights.values())
        {
            n += ids.size();
        }
        return n;
    }

    public boolean isAdmin()
    {
        return hasAccess(ObjectActionInfo.Admin__access);
    }

    public Object getSelectBeanSecurityObject(int objectActionId)
    {
        return Integer.valueOf(objectActionId);
    }

    public int getDefaultObjectGroupId()
    {
        return effDefaultObgId;
    }

    public ArrayList getObjectGroupsWithObjectAction(int objectActionId)
    {
        ArrayList ids = new ArrayList();
        for (Map.Entry<Integer, Set<Integer>> e : rights.entrySet())
        {
            if (e.getValue().contains(objectActionId))
            {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    public AbstractList getObjectTypeActionIdListForObjectGroup(int objectTypeId, int obgId)
    {
        ArrayList ids = new ArrayList();
        for (Integer id : rights.getOrDefault(obgId, new HashSet<Integer>()))
        {
            if (ObjectActionInfo.getObjectAction(id).getObjectTypeId() == objectTypeId)
            {
                ids.add(id);
            }
        }
        return ids;
    }

    public boolean hasAccessToObjectActionForUser(int userId, int companyId, int objectActionId) throws SQLException
    {
        GenSecObgObjectGroup obg = GenSecObgObjectGroupTable.getByName(ctx, GenSecObgObjectGroupTable.DEFAULT_GROUP_NAME, companyId);
        return obg != null && granted(GenSecRacRoleAccessTable.getByUser(ctx, userId), objectActionId, obg.getId());
    }

    // ------------------------------------------------------------------ users and roles

    public GenSecScuUser[] getUsersInCompany(int companyId) throws SQLException
    {
        return GenSecScuUserTable.getByCompanyOrderedUsername(ctx, companyId);
    }

    public int getNumberOfUsersForRole(int roleId) throws SQLException
    {
        return GenSecUrmUserRoleMapTable.getByRole(ctx, roleId).length;
    }

    /** The roles of the effective company. */
    public GenSecRolRole[] getAllRoles() throws SQLException
    {
        return GenSecRolRoleTable.getByCompany(ctx, effCmpId);
    }

    public GenSecRolRole[] getAllRolesForCompany(int companyId) throws SQLException
    {
        return GenSecRolRoleTable.getByCompany(ctx, companyId);
    }

    public GenSecRolRole[] getRolesForUser(int userId, int companyId) throws SQLException
    {
        return GenSecRolRoleTable.getByUser(ctx, userId, companyId);
    }

    public GenSecRolRole getRoleInfo(int roleId) throws SQLException
    {
        return GenSecRolRoleTable.getById(ctx, roleId);
    }

    public void updateRole(GenSecRolRole role) throws SQLException
    {
        GenSecRolRoleTable.updateAll(ctx, role);
    }

    /** Deletes the role and takes it from its users. */
    public void deleteRole(GenSecRolRole role) throws SQLException
    {
        GenSecUrmUserRoleMapTable.delByRole(ctx, role.getRoleId());
        GenSecRolRoleTable.delete(ctx, role);
    }

    public void deleteUserRole(int userId, int roleId) throws SQLException
    {
        GenSecUrmUserRoleMapTable.delete(ctx, userId, roleId);
        reloadRights();
    }

    // ------------------------------------------------------------------ rights of the roles

    /** Whether the role has the action system-wide, in the effective company's default group. */
    public boolean hasAccessToObjectActionForRole(int roleId, int objectActionId) throws SQLException
    {
        return hasAccessToObjectActionForRole(roleId, objectActionId, effDefaultObgId);
    }

    public boolean hasAccessToObjectActionForRole(int roleId, int objectActionId, int obgId) throws SQLException
    {
        return granted(GenSecRacRoleAccessTable.getByRole(ctx, roleId), objectActionId, obgId);
    }

    private static boolean granted(GenSecRacRoleAccess[] access, int objectActionId, int obgId)
    {
        for (GenSecRacRoleAccess rac : access)
        {
            if (rac.getObjectGroupId() == obgId && ObjectActionInfo.getObjectActionId(rac.getObjectActionName()) == objectActionId)
            {
                return true;
            }
        }
        return false;
    }

    /** The role's system-wide rights: those of the default group's own types and the screens. */
    public GenSecOacObjectAction[] getSystemWideObjectTypeActionsForRole(int roleId) throws SQLException
    {
        return defaultGroupActions(roleId, true, true);
    }

    public GenSecOacObjectAction[] getDefaultGroupSpecificObjectTypeActionsForRole(int roleId) throws SQLException
    {
        return defaultGroupActions(roleId, true, false);
    }

    public GenSecOacObjectAction[] getScreenObjectTypeActionsForRole(int roleId) throws SQLException
    {
        return defaultGroupActions(roleId, false, true);
    }

    /** The role's actions in the default group whose type is given only there, or is Screen. */
    private GenSecOacObjectAction[] defaultGroupActions(int roleId, boolean defaultTypes, boolean screens) throws SQLException
    {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (GenSecRacRoleAccess rac : GenSecRacRoleAccessTable.getByRole(ctx, roleId))
        {
            GenSecOacObjectAction action = ObjectActionInfo.getObjectAction(ObjectActionInfo.getObjectActionId(rac.getObjectActionName()));
            if (action == null || rac.getObjectGroupId() != effDefaultObgId)
            {
                continue;
            }
            boolean screen = action.getObjectTypeId() == ObjectTypeInfo.Screen;
            boolean defaultType = "Y".equals(ObjectTypeInfo.getObjectType(action.getObjectTypeId()).getDefaultObg());
            if (screen ? screens : (defaultType && defaultTypes))
            {
                list.add(action);
            }
        }
        return list.toArray(new GenSecOacObjectAction[0]);
    }

    public void updateObjectActionsForRole(int companyId, int roleId, GenSecOacObjectAction[] actions, int obgId) throws SQLException
    {
        for (GenSecOacObjectAction action : actions)
        {
            if (!hasAccessToObjectActionForRole(roleId, action.getId(), obgId))
            {
                GenSecRacRoleAccessTable.insert(ctx, new GenSecRacRoleAccess(companyId, roleId, obgId, action.getName()));
            }
        }
        reloadRights();
    }

    public void replaceObjectActionsForRole(int companyId, int roleId, GenSecOacObjectAction[] actions, int obgId) throws SQLException
    {
        GenSecRacRoleAccessTable.delByRoleGroup(ctx, companyId, roleId, obgId);
        updateObjectActionsForRole(companyId, roleId, actions, obgId);
    }

    public void removeObjectActionsForRole(int companyId, int roleId) throws SQLException
    {
        GenSecRacRoleAccessTable.delByRole(ctx, companyId, roleId);
        reloadRights();
    }

    /** The logged-in user's rights follow changes to the roles at once. */
    private void reloadRights() throws SQLException
    {
        if (valid)
        {
            loadRights();
        }
    }

    // ------------------------------------------------------------------ access control groups

    /** Stores the group when it is new and answers its id (a stored group, given a new role, keeps its own). */
    public int insertObjectGroup(GenSecObgObjectGroup obg) throws SQLException
    {
        if (obg.getId() > 0 && GenSecObgObjectGroupTable.getById(ctx, obg.getId()) != null)
        {
            return obg.getId();
        }
        return GenSecObgObjectGroupTable.insert(ctx, obg);
    }

    public void updateObjectGroup(GenSecObgObjectGroup obg) throws SQLException
    {
        GenSecObgObjectGroupTable.updateAll(ctx, obg);
    }

    /** True when the list of action names ("a,b,c", as getOrmByObgId gives a role's actions in a group) holds the action. */
    public boolean hasAccessToObjectAction(String objectActionNames, int objectActionId)
    {
        GenSecOacObjectAction action = ObjectActionInfo.getObjectAction(objectActionId);
        if (action == null || objectActionNames == null)
        {
            return false;
        }
        for (String name : objectActionNames.split(","))
        {
            if (name.trim().equals(action.getName()))
            {
                return true;
            }
        }
        return false;
    }

    public Set getValidLocalesForUserForCatalog(int catalogId)
    {
        Set locales = new java.util.LinkedHashSet();
        try
        {
            for (GenSecRolRole role : GenSecRolRoleTable.getByUser(ctx, userId, companyId))
            {
                common.gendb.GenSecRatRoleAttributes rat = common.gendb.GenSecRatRoleAttributesTable.get(ctx, role.getRoleId(), "ROLE_LOCALES_CATALOG_" + catalogId);
                if (rat == null)
                {
                    rat = common.gendb.GenSecRatRoleAttributesTable.get(ctx, role.getRoleId(), "ROLE_LOCALES");
                }
                locales.addAll((rat == null) ? getCompanyLocales() : common.util.LocaleUtils.getLocalesFromCSVLocaleString(rat.getAttrValue()));
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
        return locales;
    }

    /** The group holds rights on the types of the actions, those whose objects are put in groups. */
    public void updateObjectTypesForObjectGroup(int companyId, GenSecOacObjectAction[] actions, int obgId) throws SQLException
    {
        for (GenSecOacObjectAction action : actions)
        {
            common.gendb.GenSecObtObjectType type = ObjectTypeInfo.getObjectType(action.getObjectTypeId());
            if (type != null && !"Y".equals(type.getDefaultObg()))
            {
                common.gendb.GenSecOgtObgObjectTypeTable.add(ctx, new common.gendb.GenSecOgtObgObjectType(companyId, obgId, action.getObjectTypeId()));
            }
        }
    }

    /**
     * For each action to give the role in the group whose type has a list action ("Catalog__list")
     * that is not given too, a line saying the role lacks the list action.
     */
    public String generatePrivilegeMessages(int roleId, int obgId, ArrayList actions) throws SQLException
    {
        Set<String> names = new HashSet<String>();
        for (Object o : actions)
        {
            names.add(((GenSecOacObjectAction) o).getName());
        }
        GenSecRolRole role = GenSecRolRoleTable.getById(ctx, roleId);
        Set<String> missing = new java.util.TreeSet<String>();
        for (String name : names)
        {
            String list = name.substring(0, name.indexOf("__") + 2) + "list";
            if (!name.equals(list) && ObjectActionInfo.getObjectActionId(list) != -1 && !names.contains(list))
            {
                missing.add(list);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String list : missing)
        {
            sb.append(sb.length() == 0 ? "" : "<br>").append(ctx.getMessage(common.locale.ResourceList.CATALOG_INFO_DONT_HAVE_PRIVILEGES,
                new Object[] { ((role == null) ? "" : role.getRoleName()) + ": " + list }));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ settings of the user

    public String getUserSettingValue(String name, String instance) throws SQLException
    {
        return directGetUserSettingValue(userId, name, instance);
    }

    public void setUserSettingValue(String name, String instance, String value) throws SQLException
    {
        directSetUserSettingValue(userId, name, instance, value);
    }

    public String directGetUserSettingValue(int userId, String name, String instance) throws SQLException
    {
        GenSecUstUserSetting ust = GenSecUstUserSettingTable.get(ctx, userId, name, instance);
        return (ust == null) ? defaultUserSettingValue(name) : ust.getValue();
    }

    /**
     * The value a user has for a setting that was never set, where the program has one: the time
     * zone GMT (the date context's time difference starts at 0) and the date input format
     * month/day/year (as the date context reads dates); null for the others.
     */
    private static String defaultUserSettingValue(String name)
    {
        if (UserSettingEnum.TIMEZONE_ENUM.db.equals(name))
        {
            return TimezoneEnum.GMT_ENUM.db;
        }
        if (UserSettingEnum.DATEINPUTFORMAT_ENUM.db.equals(name))
        {
            return DateInputEnum.MM_DD_YYYY_ENUM.db;
        }
        return null;
    }

    public void directSetUserSettingValue(int userId, String name, String instance, String value) throws SQLException
    {
        GenSecUstUserSettingTable.set(ctx, userId, name, instance, value);
    }

    public java.util.Set getCompanyLocales()
    {
        java.util.Set locales = new java.util.LinkedHashSet();
        try
        {
            for (common.gendb.GenSecLclLocalization l : common.gendb.GenSecLclLocalizationTable.getByCompany(ctx, ctx.getCompanyId()))
            {
                if (l.isItem())
                {
                    String[] parts = l.getLocale().split("_", 3);
                    locales.add(new java.util.Locale(parts[0], (parts.length > 1) ? parts[1] : "", (parts.length > 2) ? parts[2] : ""));
                }
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new IllegalStateException(e);
        }
        return locales;
    }
}
