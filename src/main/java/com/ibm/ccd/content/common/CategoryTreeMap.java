/*
 * Holds, for one pair of hierarchies, the destination category ids mapped to each source category
 * id. The constructor loads them from the stored rows, and the two writing methods change the
 * store and then this map, so the map stays in step with the store. setMappings replaces the rows
 * and the entry of one source category. delete removes every row of the pair and empties the map.
 * The readers hand out the map's own key view and lists, so later writes show through anything
 * they returned.
 */
package com.ibm.ccd.content.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTreeMap;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCcmCatCatMap;
import common.gendb.GenCtgCcmCatCatMapTable;
import common.gendb.GenTable;
import common.util.MultiTypeList;

/**
 * The map of a source hierarchy's categories onto a destination hierarchy's
 * (tctg_ccm_cat_cat_map), read when made and written at once by setMappings and delete.
 */
public class CategoryTreeMap implements ICategoryTreeMap, Serializable
{
    /**
     * Transient, so it is not serialized with the ids and mappings.
     */
    private final transient AustinContext ctx;
    private final int srcId;
    private final int dstId;
    /** Source category id to its destination category ids. */
    private final TreeMap<Integer, MultiTypeList> mappings = new TreeMap<Integer, MultiTypeList>();

    /** The stored map of the source hierarchy onto the destination one. */
    public CategoryTreeMap(AustinContext ctx, int srcId, int dstId) throws AustinException
    {
        this.ctx = ctx;
        this.srcId = srcId;
        this.dstId = dstId;
        try
        {
            // Groups the rows by source id, each row appending its destination, so rows (4→7) and
            // (4→9) give source 4 the list [7, 9] in the order the rows come back.
            for (GenCtgCcmCatCatMap row : GenCtgCcmCatCatMapTable.getByTrees(ctx, srcId, dstId))
            {
                Integer src = Integer.valueOf(row.getSrcCategoryId());
                if (!mappings.containsKey(src))
                {
                    mappings.put(src, new MultiTypeList());
                }
                mappings.get(src).addInt(row.getDstCategoryId());
            }
        }
        catch (SQLException e)
        {
            // SQL failures surface as AustinException, and no object is built.
            throw new AustinException(e);
        }
    }

    public int getSrcId()
    {
        return srcId;
    }

    public int getDstId()
    {
        return dstId;
    }

    public Set getSrcCategoryIdSet()
    {
        // A live TreeMap key view in ascending id order, which setMappings and delete change.
        return mappings.keySet();
    }

    public MultiTypeList getDstCategoryIdList(int srcCategoryId)
    {
        MultiTypeList list = mappings.get(Integer.valueOf(srcCategoryId));
        // An unmapped source gets a new empty list rather than null; filling that list changes
        // neither this map nor the store.
        return (list == null) ? new MultiTypeList() : list;
    }

    public void setMappings(ICategory srcCategory, ArrayList dstCategories) throws AustinException
    {
        try
        {
            int srcCatId = srcCategory.getId();
            // Deleting first makes the call replace the source's stored rows, so an empty list
            // clears its mapping.
            GenCtgCcmCatCatMapTable.delBySrcCategory(ctx, srcId, srcCatId, dstId);
            MultiTypeList list = new MultiTypeList();
            java.util.HashSet<Integer> seen = new java.util.HashSet<Integer>();
            // One version number from the sequence is shared by every row this call inserts.
            int version = GenTable.nextId(ctx, "seq_ctg_ver");
            for (int i = 0; i < dstCategories.size(); i++)
            {
                ICategory dst = (ICategory) dstCategories.get(i);
                // Nulls and repeated destinations are skipped, so [A, null, A, B] inserts A and B
                // once each.
                if (dst == null || !seen.add(Integer.valueOf(dst.getId())))
                {
                    continue;
                }
                GenCtgCcmCatCatMapTable.insert(ctx, new GenCtgCcmCatCatMap(ctx.getCompanyId(), srcId, srcCatId, dstId, dst.getId(),
                    version));
                list.addInt(dst.getId());
            }
            // The map changes only after every insert succeeded. An empty result drops the key, so
            // only mapped sources are listed.
            if (list.size() == 0)
            {
                mappings.remove(Integer.valueOf(srcCatId));
            }
            else
            {
                mappings.put(Integer.valueOf(srcCatId), list);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public void delete() throws AustinException
    {
        try
        {
            // The store goes first, so a failed delete leaves the map as it was.
            GenCtgCcmCatCatMapTable.delByTrees(ctx, srcId, dstId);
            mappings.clear();
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
