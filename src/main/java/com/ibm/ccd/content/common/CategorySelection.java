package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgIcmItemCategoryMap;
import common.gendb.GenCtgIcmItemCategoryMapTable;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenCtgSelSelectionTable;

/**
 * The items of a catalog (at its version) that are in one category of a hierarchy, or (category id -3) the
 * items that are in no category of the hierarchy. It is never stored.
 */
public class CategorySelection implements ISelection
{
    /** The category id that stands for "in no category of the hierarchy". */
    public static final int UNASSIGNED = -3;

    private final transient AustinContext ctx;
    private final ICatalog catalog;
    private final int treeId;
    private final int categoryId;
    private final String name;
    private int objectGroupId;

    /** The items of the catalog in the category. */
    public CategorySelection(AustinContext ctx, ICatalog catalog, ICategory category)
    {
        this.ctx = ctx;
        this.catalog = catalog;
        this.treeId = category.getCategoryTreeId();
        this.categoryId = category.getId();
        this.name = category.getName();
        this.objectGroupId = catalog.getObjectGroupId();
    }

    /** The items of the catalog in the category of the id of the hierarchy (-3: in none of its categories). */
    public CategorySelection(AustinContext ctx, ICatalog catalog, int treeId, int categoryId)
    {
        this.ctx = ctx;
        this.catalog = catalog;
        this.treeId = treeId;
        this.categoryId = categoryId;
        this.name = catalog.getName();
        this.objectGroupId = catalog.getObjectGroupId();
    }

    public int getId()
    {
        return GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE;
    }

    public void setId(int id)
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
    }

    public ICatalog getCatalog()
    {
        return catalog;
    }

    public int getObjectGroupId()
    {
        return objectGroupId;
    }

    public void setObjectGroupId(int objectGroupId)
    {
        this.objectGroupId = objectGroupId;
    }

    /** Whether the item (by its categories at the catalog's version) belongs to the selection. */
    boolean contains(int itemId) throws SQLException
    {
        GenCtgIcmItemCategoryMap[] maps = GenCtgIcmItemCategoryMapTable.getByItemVersion(ctx, itemId, catalog.getVersionId());
        boolean inTree = false;
        for (int i = 0; i < maps.length; i++)
        {
            if (maps[i].getCategoryTreeId() == treeId && maps[i].getCategoryId() != UNASSIGNED)
            {
                inTree = true;
                if (maps[i].getCategoryId() == categoryId)
                {
                    return true;
                }
            }
        }
        return categoryId == UNASSIGNED && !inTree;
    }

    public ITrigoObjectSet getItemSet(boolean latest) throws AustinException
    {
        ArrayList items = new ArrayList();
        try
        {
            GenCtgItmItem[] rows = GenCtgItmItemTable.getByCatalogVersion(ctx, catalog.getId(), catalog.getVersionId());
            for (int i = 0; i < rows.length; i++)
            {
                Item item = new Item(ctx, rows[i], catalog.getVersionId());
                if (contains(item.getId()))
                {
                    items.add(item);
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return new ItemSet(ctx, catalog, items, latest);
    }

    /** The ids (int) of its items. */
    public common.util.MultiTypeList getItemIdSource() throws AustinException
    {
        common.util.MultiTypeList ids = new common.util.MultiTypeList();
        for (Iterator it = getItemSet(true).getIterator(); it.hasNext();)
        {
            ids.addInt(((IItem) it.next()).getId());
        }
        return ids;
    }

    public void delete(boolean force)
    {
    }

    /** The ids of the items of a set. */
    static java.util.Set idsOf(ITrigoObjectSet set)
    {
        java.util.Set ids = new java.util.HashSet();
        for (Iterator it = set.getIterator(); it.hasNext();)
        {
            ids.add(Integer.valueOf(((IItem) it.next()).getId()));
        }
        return ids;
    }

    /** Its kind: worked out, as a rule selection is. */
    public String getType()
    {
        return common.enum_.gen.SelectionTypeEnum.DYNAMICSELECTION_ENUM.db;
    }
}
