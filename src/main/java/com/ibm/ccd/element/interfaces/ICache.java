package com.ibm.ccd.element.interfaces;

/** A cache of objects read from the database, with its figures (size, hits, requests). */
public interface ICache
{
    /** Drops every cached object. */
    void flushCache();

    /** How many objects the cache can hold. */
    int getCacheSize();

    int getCachedObjectCount();

    long getCacheHits();

    long getCacheRequests();

    ICacheable[] getCachedObjects();
}
