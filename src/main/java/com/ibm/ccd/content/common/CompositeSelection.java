package com.ibm.ccd.content.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgSelSelectionTable;

/** The items that two selections of one catalog have in common (e.g. a category's items of a stored selection). It is never stored. */
public class CompositeSelection implements ISelection
{
    private final transient AustinContext ctx;
    private final ISelection first;
    private final ISelection second;

    public CompositeSelection(AustinContext ctx, ISelection first, ISelection second)
    {
        this.ctx = ctx;
        this.first = first;
        this.second = second;
    }

    public int getId()
    {
        return GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE;
    }

    public void setId(int id)
    {
    }

    /** The name of the second (the narrower, stored) selection. */
    public String getName()
    {
        return (second == null) ? first.getName() : second.getName();
    }

    public void setName(String name)
    {
    }

    public ICatalog getCatalog()
    {
        return first.getCatalog();
    }

    public int getObjectGroupId()
    {
        return first.getObjectGroupId();
    }

    public void setObjectGroupId(int objectGroupId)
    {
    }

    /** The items of the first selection that the second one holds too (all of them without a second). */
    public ITrigoObjectSet getItemSet(boolean latest) throws AustinException
    {
        ITrigoObjectSet firstSet = first.getItemSet(latest);
        if (second == null)
        {
            return firstSet;
        }
        Set ids = CategorySelection.idsOf(second.getItemSet(latest));
        ArrayList items = new ArrayList();
        for (Iterator it = firstSet.getIterator(); it.hasNext();)
        {
            IItem item = (IItem) it.next();
            if (ids.contains(Integer.valueOf(item.getId())))
            {
                items.add(item);
            }
        }
        return new ItemSet(ctx, getCatalog(), items, latest);
    }

    public void delete(boolean force)
    {
    }

    /** Its kind: worked out, as a rule selection is. */
    public String getType()
    {
        return common.enum_.gen.SelectionTypeEnum.DYNAMICSELECTION_ENUM.db;
    }
}
