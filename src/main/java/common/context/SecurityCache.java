package common.context;

import com.ibm.ccd.element.interfaces.ICache;
import com.ibm.ccd.element.interfaces.ICacheable;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IVersioned;

import common.gendb.GenSecRolRole;

/**
 * The security context's caches as the cache page shows them: the access cache (the rights of the
 * user's roles, read at login, that answer the access checks; its objects are not listed) and the
 * role cache (the user's roles). Both count the access checks; a flush makes the next check read
 * the roles and rights again.
 */
class SecurityCache implements ICache
{
    /** A role held in the role cache. */
    private static class CachedRole implements ICacheable, INamed, IVersioned
    {
        private final GenSecRolRole role;

        CachedRole(GenSecRolRole role)
        {
            this.role = role;
        }

        public String getName()
        {
            return role.getRoleName();
        }

        public String getType()
        {
            return "ROLE";
        }

        /** Roles are not versioned: 0. */
        public int getVersionId()
        {
            return 0;
        }

        public boolean isLatest()
        {
            return true;
        }
    }

    private final SecurityContext security;
    private final boolean roleCache;

    SecurityCache(SecurityContext security, boolean roleCache)
    {
        this.security = security;
        this.roleCache = roleCache;
    }

    public void flushCache()
    {
        security.rightsFlushed = true;
    }

    public int getCacheSize()
    {
        return getCachedObjectCount();
    }

    public int getCachedObjectCount()
    {
        if (security.rightsFlushed)
        {
            return 0;
        }
        return roleCache ? security.roles.length : security.rightsCount();
    }

    public long getCacheHits()
    {
        return security.accessHits;
    }

    public long getCacheRequests()
    {
        return security.accessRequests;
    }

    /** The roles held; null for the access cache, whose answers are no objects to list. */
    public ICacheable[] getCachedObjects()
    {
        if (!roleCache)
        {
            return null;
        }
        if (security.rightsFlushed)
        {
            return new ICacheable[0];
        }
        ICacheable[] objects = new ICacheable[security.roles.length];
        for (int i = 0; i < objects.length; i++)
        {
            objects[i] = new CachedRole(security.roles[i]);
        }
        return objects;
    }
}
