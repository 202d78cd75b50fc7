package com.ibm.ccd.content.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.common.ArrayIdSource;
import com.ibm.ccd.element.interfaces.IIdSource;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;

import common.context.AustinContext;

/**
 * A set of items of one catalog, as scripts get them (e.g. the items a preview or bulk edit works
 * on): iterated in the order given, their ids as the set's id source.
 */
public class ItemSet implements ITrigoObjectSet
{
    private final transient AustinContext ctx;
    private final ICatalog catalog;
    private final List items;
    private final boolean latest;

    /** The set of the items (IItem) of the catalog; latest says whether they are its current items. */
    public ItemSet(AustinContext ctx, ICatalog catalog, List items, boolean latest)
    {
        this.ctx = ctx;
        this.catalog = catalog;
        this.items = new ArrayList(items);
        this.latest = latest;
    }

    public ItemSet(AustinContext ctx, ICatalog catalog, IItem[] items, boolean latest)
    {
        this(ctx, catalog, Arrays.asList(items), latest);
    }

    public ICatalog getCatalog()
    {
        return catalog;
    }

    /** The ids of the items, in the set's order. */
    public IIdSource getIdSource()
    {
        final int[] ids = new int[items.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = ((IItem) items.get(i)).getId();
        }
        return new ArrayIdSource(ids);
    }

    /** The items (IItem), in the order given. */
    public Iterator getIterator()
    {
        return items.iterator();
    }
}
