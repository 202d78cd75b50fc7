package com.ibm.ccd.element.common;

/**
 * The attribute collections cache: the collections read by id, with the cache's figures. A
 * collection saved or deleted leaves the cache.
 */
public class AttrGroupCache extends ObjectCache<AttrGroup>
{
    /** How many collections the cache holds; the least recently read one leaves first. */
    public static final int CACHE_SIZE = 200;

    private static final AttrGroupCache INSTANCE = new AttrGroupCache();

    private AttrGroupCache()
    {
        super(CACHE_SIZE);
    }

    public static AttrGroupCache getInstance()
    {
        return INSTANCE;
    }

    /** The cached collection, or null (counted as a request, and a hit when found). */
    synchronized AttrGroup get(int id)
    {
        return cached(id);
    }

    synchronized void put(AttrGroup group)
    {
        put(group.getId(), group);
    }
}
