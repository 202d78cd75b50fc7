package com.ibm.ccd.content.common;

import java.sql.SQLException;

import com.ibm.ccd.element.common.ObjectCache;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgLkpLookupTable;
import common.gendb.GenCtgLkpLookupTableTable;

/**
 * The lookup table cache: the lookup tables read from the database, with the cache's figures; a
 * deleted lookup table leaves the cache.
 */
public class LookupTableCache extends ObjectCache<MutableLookupTable>
{
    /** How many lookup tables the cache holds; the least recently read one leaves first. */
    public static final int CACHE_SIZE = 100;

    private static final LookupTableCache INSTANCE = new LookupTableCache();

    private LookupTableCache()
    {
        super(CACHE_SIZE);
    }

    public static LookupTableCache getInstance()
    {
        return INSTANCE;
    }

    /** The lookup table of the id as cached (read it if needed), or null if there is none. */
    public synchronized MutableLookupTable get(AustinContext ctx, int id) throws AustinException
    {
        MutableLookupTable t = cached(id);
        if (t != null)
        {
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
        put(id, t);
        return t;
    }
}
