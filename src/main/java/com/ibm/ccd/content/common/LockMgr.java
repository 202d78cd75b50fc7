package com.ibm.ccd.content.common;

import java.util.HashMap;
import java.util.Map;

import common.context.AustinContext;
import common.enum_.gen.LockObjectEnum;

/**
 * The master locks on catalogs, hierarchies and items, held in the process. A job that changes a
 * whole object (e.g. deleting a catalog) takes the lock for its run and releases it at the end; the
 * other contexts then see the object as locked. A page's acquireMasterLock lasts for its request
 * only: it succeeds when no other context holds the lock.
 */
public class LockMgr
{
    private static final Map<String, AustinContext> LOCKS = new HashMap<String, AustinContext>();

    private final AustinContext ctx;

    public LockMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    private String key(LockObjectEnum type, int id)
    {
        return ctx.getCompanyId() + ":" + type.db + ":" + id;
    }

    /** True when another context holds the lock of the object. */
    public boolean isMasterLocked(LockObjectEnum type, int id)
    {
        synchronized (LOCKS)
        {
            AustinContext owner = LOCKS.get(key(type, id));
            return owner != null && owner != ctx;
        }
    }

    /** True when no other context holds the lock of the object (the request may change it). */
    public boolean acquireMasterLock(LockObjectEnum type, int id)
    {
        return !isMasterLocked(type, id);
    }

    /** Takes the lock for this context until released; false when another context holds it. */
    public boolean lock(LockObjectEnum type, int id)
    {
        synchronized (LOCKS)
        {
            if (isMasterLocked(type, id))
            {
                return false;
            }
            LOCKS.put(key(type, id), ctx);
            return true;
        }
    }

    /** Releases the lock this context holds on the object. */
    public void unlock(LockObjectEnum type, int id)
    {
        synchronized (LOCKS)
        {
            if (LOCKS.get(key(type, id)) == ctx)
            {
                LOCKS.remove(key(type, id));
            }
        }
    }
}
