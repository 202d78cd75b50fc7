/*
 * Presents all the items a catalog holds as a selection that has no stored row: the id is the
 * selection table's default value and the name is the catalog's, and setId, setName and delete do
 * nothing. getItemSet reads the catalog's item rows on each call, wraps each as an Item and
 * returns them in an ItemSet with the latest flag passed through.
 */
package com.ibm.ccd.content.common;

import java.sql.SQLException;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenCtgSelSelectionTable;

/** The selection of all the current items of a catalog; it is never stored. */
public class EntireCatalogSelection implements ISelection
{
    private final AustinContext ctx;
    private final ICatalog catalog;
    /**
     * Taken from the catalog once, in the constructor; setObjectGroupId changes only this field.
     */
    private int objectGroupId;

    public EntireCatalogSelection(AustinContext ctx, ICatalog catalog)
    {
        this.ctx = ctx;
        this.catalog = catalog;
        this.objectGroupId = catalog.getObjectGroupId();
    }

    public int getId()
    {
        // Every instance gives this same default id, since no selection row stands behind it.
        return GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE;
    }

    public void setId(int id)
    {
    }

    public String getName()
    {
        return catalog.getName();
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

    public ITrigoObjectSet getItemSet(boolean latest) throws AustinException
    {
        try
        {
            // Rows are read anew on each call; a catalog with no rows gives an empty set.
            GenCtgItmItem[] rows = GenCtgItmItemTable.getByCatalog(ctx, catalog.getId());
            IItem[] items = new IItem[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                items[i] = new Item(ctx, rows[i]);
            }
            return new ItemSet(ctx, catalog, items, latest);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public void delete(boolean force)
    {
    }

    /** Its kind: the entire catalog. */
    public String getType()
    {
        return common.enum_.gen.SelectionTypeEnum.ENTIRECATALOG_ENUM.db;
    }
}
