package com.ibm.ccd.element.common;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.ccd.element.interfaces.ICache;
import com.ibm.ccd.element.interfaces.ICacheable;

/**
 * What the program's caches of objects by id share: at most a number of objects, the least
 * recently read one leaving first, and the figures that the cache page shows (requests, hits).
 */
public abstract class ObjectCache<T extends ICacheable> implements ICache
{
    private final int size;
    private final LinkedHashMap<Integer, T> cache;
    private long hits;
    private long requests;

    protected ObjectCache(final int size)
    {
        this.size = size;
        cache = new LinkedHashMap<Integer, T>(16, 0.75f, true)
        {
            protected boolean removeEldestEntry(Map.Entry<Integer, T> eldest)
            {
                return size() > size;
            }
        };
    }

    /** The cached object of the id, or null (counted as a request, and a hit when found). */
    protected synchronized T cached(int id)
    {
        requests++;
        T object = cache.get(Integer.valueOf(id));
        if (object != null)
        {
            hits++;
        }
        return object;
    }

    protected synchronized void put(int id, T object)
    {
        cache.put(Integer.valueOf(id), object);
    }

    /** Drops the object of the id from the cache. */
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
        return size;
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
