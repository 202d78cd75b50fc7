package com.ibm.ccd.content.common;

import java.io.Serializable;

import com.ibm.ccd.content.interfaces.ILookupTable;
import com.ibm.ccd.element.interfaces.ICacheable;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgLkpLookupTable;

/** A lookup table as read from tctg_lkp_lookup_table (or just created), its spec read on demand. */
public class MutableLookupTable implements ILookupTable, ICacheable, Serializable
{
    /** The type of a plain (not range) lookup table. */
    public static final String PLAIN_TYPE = "LOOKUP_TABLE";

    private final transient AustinContext ctx;
    private final GenCtgLkpLookupTable row;

    MutableLookupTable(AustinContext ctx, GenCtgLkpLookupTable row)
    {
        this.ctx = ctx;
        this.row = row;
    }

    public int getId()
    {
        return row.getId();
    }

    public String getName()
    {
        return row.getName();
    }

    public String getType()
    {
        return row.getType();
    }

    public int getCompanyId()
    {
        return row.getCompanyId();
    }

    public int getSpecId()
    {
        return row.getSpecId();
    }

    /** The table's spec (as cached), or null where it was deleted. */
    public ISpec getSpec()
    {
        try
        {
            return ctx.getCatalogMgr().getSpecById(row.getSpecId());
        }
        catch (AustinException e)
        {
            return null;
        }
    }

    /**
     * Marks the lookup table (of the catalog id) changed: its cached copy is dropped, so the next
     * read takes its current rows.
     */
    public static void updateLkpTimestamp(AustinContext ctx, int lookupTableId)
    {
        LookupTableCache.getInstance().remove(lookupTableId);
    }
}
