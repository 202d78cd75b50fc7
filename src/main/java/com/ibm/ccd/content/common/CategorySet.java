package com.ibm.ccd.content.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ibm.ccd.element.interfaces.IIdSource;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;
import com.ibm.ccd.element.interfaces.IUnique;

/** The categories of a hierarchy as a set of objects, given by their ids. */
public class CategorySet implements ITrigoObjectSet, IIdSource
{
    private final List categories;

    CategorySet(List categories)
    {
        this.categories = new ArrayList(categories);
    }

    /** The set is its own source of ids. */
    public IIdSource getIdSource()
    {
        return this;
    }

    /** The categories (ICategory). */
    public Iterator getIterator()
    {
        return categories.iterator();
    }

    /** The ids of the categories, in order. */
    public int[] getIds()
    {
        int[] ids = new int[categories.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = ((IUnique) categories.get(i)).getId();
        }
        return ids;
    }
}
