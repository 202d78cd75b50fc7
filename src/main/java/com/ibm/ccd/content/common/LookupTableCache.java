package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.ccd.element.interfaces.ICache;
import com.ibm.ccd.element.interfaces.ICacheable;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgLkpLookupTable;
import common.gendb.GenCtgLkpLookupTableTable;

/**
 * The lookup table cache: the lookup tables read from the database, with the cache's figures; a
 * deleted lookup table leaves the cache.
 */
public class LookupTableCache implements ICache
{
    /** How many lookup tables the cache holds; the least recently read one leaves first. */
    public static final int CACHE_SIZE = 100;

    private static final LookupTableCache INSTANCE = new LookupTableCache();

    private final LinkedHashMap<Integer, MutableLookupTable> cache = new LinkedHashMap<Integer, MutableLookupTable>(16, 0.75f, true)
    {
        protected boolean removeEldestEntry(Map.Entry<Integer, MutableLookupTable> eldest)
        {
            return size() > CACHE_SIZE;
        }
    };
    private long hits;
    private long requests;

    public static LookupTableCache getInstance()
    {
        return INSTANCE;
    }

    /** The lookup table of the id as cached (read it if needed), or null if there is none. */
    public synchronized MutableLookupTable get(AustinContext ctx, int id) throws AustinException
    {
        requests++;
        MutableLookupTable t = cache.get(Integer.valueOf(id));
        if (t != null)
        {
            hits++;
            return t;
        }
        try
        {
            GenCtgLkpLookupTable row = GenCtgLkpLookupTableTable.getById(ctx, id);
            if (row == null)
            {
                return null;
            }
            t = new MutableLookupTable(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException("The lookup table " + id + " could not be read", e);
        }
        cache.put(Integer.valueOf(id), t);
        return t;
    }

    /** Drops the lookup table from the cache. */
    public synchronized void remove(int id)
    {
        cache.remove(Integer.valueOf(id));
    }

    public synchronized void flushCache()
    {
        cache.clear();
    }

    public int getCacheSize()
    {
        return CACHE_SIZE;
    }

    public synchronized int getCachedObjectCount()
    {
        return cache.size();
    }

    public synchronized long getCacheHits()
    {
        return hits;
    }

    public synchronized long getCacheRequests()
    {
        return requests;
    }

    public synchronized ICacheable[] getCachedObjects()
    {
        return cache.values().toArray(new ICacheable[0]);
    }
}
