package com.ibm.ccd.content.common;


import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgItmItem;

/** An item of a catalog (a row of tctg_itm_item), known by its primary key. */
public class Item implements IItem
{
    private final transient AustinContext ctx;
    private final GenCtgItmItem row;

    Item(AustinContext ctx, GenCtgItmItem row)
    {
        this.ctx = ctx;
        this.row = row;
    }

    public int getId()
    {
        return row.getId();
    }

    public String getPrimaryKey()
    {
        return row.getPrimaryKey();
    }

    public ICatalog getCatalog()
    {
        try
        {
            return ctx.getCatalogMgr().getCatalogById(row.getCatalogId());
        }
        catch (AustinException e)
        {
            return null;
        }
    }
}
