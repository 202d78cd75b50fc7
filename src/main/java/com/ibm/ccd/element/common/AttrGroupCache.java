package com.ibm.ccd.element.common;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.ccd.element.interfaces.ICache;
import com.ibm.ccd.element.interfaces.ICacheable;

/**
 * The attribute collections cache: the collections read by id, with the cache's figures. A
 * collection saved or deleted leaves the cache.
 */
public class AttrGroupCache implements ICache
{
    /** How many collections the cache holds; the least recently read one leaves first. */
    public static final int CACHE_SIZE = 200;

    private static final AttrGroupCache INSTANCE = new AttrGroupCache();

    private final LinkedHashMap<Integer, AttrGroup> cache = new LinkedHashMap<Integer, AttrGroup>(16, 0.75f, true)
    {
        protected boolean removeEldestEntry(Map.Entry<Integer, AttrGroup> eldest)
        {
            return size() > CACHE_SIZE;
        }
    };
    private long hits;
    private long requests;

    public static AttrGroupCache getInstance()
    {
        return INSTANCE;
    }

    /** The cached collection, or null (counted as a request, and a hit when found). */
    synchronized AttrGroup get(int id)
    {
        requests++;
        AttrGroup group = cache.get(Integer.valueOf(id));
        if (group != null)
        {
            hits++;
        }
        return group;
    }

    synchronized void put(AttrGroup group)
    {
        cache.put(Integer.valueOf(group.getId()), group);
    }

    synchronized void remove(int id)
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
