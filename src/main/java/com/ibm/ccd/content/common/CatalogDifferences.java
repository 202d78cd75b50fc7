package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICatalogDifferences;

import common.context.AustinContext;
import common.enum_.gen.DiffTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;

/**
 * The differences between an older and a newer version of a catalog, worked out from the item
 * rows at each: an item only in the newer is added, only in the older deleted; in both, it is
 * modified where its rows differ (every change of an item writes a new row) and else unchanged.
 * Deleted items are given with their rows of the older version, the others with those of the newer.
 */
public class CatalogDifferences implements ICatalogDifferences
{
    private final Map<Integer, GenCtgItmItem> added = new LinkedHashMap<Integer, GenCtgItmItem>();
    private final Map<Integer, GenCtgItmItem> deleted = new LinkedHashMap<Integer, GenCtgItmItem>();
    private final Map<Integer, GenCtgItmItem> modified = new LinkedHashMap<Integer, GenCtgItmItem>();
    private final Map<Integer, GenCtgItmItem> unchanged = new LinkedHashMap<Integer, GenCtgItmItem>();

    /** The differences of the catalog from the older version to the newer (version ids, 999999999 the current one). */
    public CatalogDifferences(AustinContext ctx, ICatalog catalog, int olderVersionId, int newerVersionId) throws AustinException
    {
        try
        {
            Map<Integer, GenCtgItmItem> older = new LinkedHashMap<Integer, GenCtgItmItem>();
            for (GenCtgItmItem row : GenCtgItmItemTable.getByCatalogVersion(ctx, catalog.getId(), olderVersionId))
            {
                older.put(Integer.valueOf(row.getId()), row);
            }
            for (GenCtgItmItem row : GenCtgItmItemTable.getByCatalogVersion(ctx, catalog.getId(), newerVersionId))
            {
                Integer id = Integer.valueOf(row.getId());
                GenCtgItmItem before = older.remove(id);
                if (before == null)
                {
                    added.put(id, row);
                }
                else if (before.getVersionId() != row.getVersionId())
                {
                    modified.put(id, row);
                }
                else
                {
                    unchanged.put(id, row);
                }
            }
            deleted.putAll(older);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private Map<Integer, GenCtgItmItem> of(DiffTypeEnum type)
    {
        switch (type.num)
        {
            case 0:
                return added;
            case 1:
                return deleted;
            case 2:
                return modified;
            case 3:
                return unchanged;
            default:
                Map<Integer, GenCtgItmItem> all = new LinkedHashMap<Integer, GenCtgItmItem>(added);
                all.putAll(deleted);
                all.putAll(modified);
                all.putAll(unchanged);
                return all;
        }
    }

    public HashMap getItems(AustinContext ctx, DiffTypeEnum type)
    {
        return new HashMap(of(type));
    }

    public int getItemsCount(AustinContext ctx, DiffTypeEnum type)
    {
        return of(type).size();
    }
}
