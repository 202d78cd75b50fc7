package com.ibm.ccd.content.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Catalog views. Here only the cache of the access control groups of selections, by selection id,
 * which changes to access control groups empty (clearSelectionACGCache).
 */
public class CtgView
{
    private static final Map<Integer, Integer> SELECTION_ACG_CACHE = new HashMap<Integer, Integer>();

    /** Empties the cache of the selections' access control groups, after groups changed. */
    public static void clearSelectionACGCache()
    {
        synchronized (SELECTION_ACG_CACHE)
        {
            SELECTION_ACG_CACHE.clear();
        }
    }
}
