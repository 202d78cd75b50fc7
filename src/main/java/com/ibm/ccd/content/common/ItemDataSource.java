package com.ibm.ccd.content.common;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.element.common.ArrayIdSource;
import com.ibm.ccd.element.interfaces.IIdSource;

import common.context.AustinContext;
import common.error.AustinException;

/**
 * The items an item list shows: the ids of items of one catalog, in the order of the list (the
 * items of a selection, or ids given), read one by one as the list's page needs them.
 */
public class ItemDataSource
{
    private final transient AustinContext ctx;
    private final ICatalog catalog;
    private final int[] ids;

    /** The current items of the selection. */
    public ItemDataSource(AustinContext ctx, ISelection selection) throws AustinException
    {
        this(ctx, selection.getCatalog(), selection.getItemSet(true).getIdSource().getIds());
    }

    /** The items of the catalog with the ids, in the order given. */
    public ItemDataSource(AustinContext ctx, ICatalog catalog, int[] ids)
    {
        this.ctx = ctx;
        this.catalog = catalog;
        this.ids = (ids == null) ? new int[0] : ids.clone();
    }

    /** The number of items. */
    public int size()
    {
        return ids.length;
    }

    /** The ids of the items, in the list's order. */
    public IIdSource getItemIdSource()
    {
        return new ArrayIdSource(ids);
    }

    public ICatalog getCatalog()
    {
        return catalog;
    }

    /** The item at the position (0 = the first), or null where the catalog no longer holds it. */
    public IItem getItem(int index) throws AustinException
    {
        return catalog.getItemById(ids[index]);
    }
}
