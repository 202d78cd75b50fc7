/*
 * Holds a catalog selection made of individually picked item ids and whole-category ids, and moves
 * it to and from the selection tables. getById reads the selection row and passes it to load,
 * which fills the id, object group, hierarchy id and both id sets from the item and category
 * tables. toDB writes them back, either updating the existing row and replacing its item and
 * category rows, or taking a new id and inserting. The hierarchy is kept as an id and resolved
 * only when getCategoryTree is first called; getItemSet and the display grouping both go through
 * it. getItemSet merges the picked items with the members of each picked category, listing each
 * item once.
 */
package com.ibm.ccd.content.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.IStaticSelection;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;

import common.context.AustinContext;
import common.enum_.gen.SelectionTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgIcmItemCategoryMap;
import common.gendb.GenCtgIcmItemCategoryMapTable;
import common.gendb.GenCtgSelSelection;
import common.gendb.GenCtgSelSelectionTable;
import common.gendb.GenCtgSlcSelectionCategory;
import common.gendb.GenCtgSlcSelectionCategoryTable;
import common.gendb.GenCtgSliSelectionItem;
import common.gendb.GenCtgSliSelectionItemTable;
import common.util.Checks;
import common.util.MultiTypeList;

/**
 * A static selection: items of a catalog picked one by one, on one of its hierarchies
 * (tctg_sel_selection of type STATICSELECTION, its items in tctg_sli_selection_item).
 */
public class StaticSelectionBean implements IStaticSelection, Serializable
{
    /**
     * Transient, so it is not part of the serialized form; every method that reads the database or
     * the catalog manager goes through it.
     */
    private final transient AustinContext ctx;
    private final ICatalog catalog;
    /**
     * Starts at the table's default; toDB checks it with Checks.isSelectionIdValid and a row
     * lookup to choose between update and insert.
     */
    private int id = GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE;
    private String name;
    /**
     * -1 stands for no object group until load or the setter gives one.
     */
    private int objectGroupId = -1;
    /**
     * Cache of the hierarchy of treeId; it is filled only on demand by getCategoryTree.
     */
    private ICategoryTree tree;
    /**
     * -1 means no hierarchy; getCategoryTree only looks one up when this is above zero.
     */
    private int treeId = -1;
    /**
     * Integer ids in ascending order with duplicates dropped, so toDB writes each id once and in
     * that order.
     */
    private final TreeSet itemIds = new TreeSet();
    private final TreeSet categoryIds = new TreeSet();

    /** A new static selection of the catalog, not yet stored. */
    public StaticSelectionBean(AustinContext ctx, ICatalog catalog, String name)
    {
        this.ctx = ctx;
        this.catalog = catalog;
        // A null name is kept as the empty string.
        this.name = (name == null) ? "" : name;
    }

    /** The company's stored static selection of the id with its items. */
    public static StaticSelectionBean getById(AustinContext ctx, int selectionId) throws AustinException
    {
        try
        {
            // The lookup is limited to the context's company, so an id of another company is
            // reported as missing.
            GenCtgSelSelection row = GenCtgSelSelectionTable.getById(ctx, ctx.getCompanyId(), selectionId);
            if (row == null)
            {
                throw new AustinException("No selection of id " + selectionId);
            }
            // The catalog is resolved at the row's own version, so the loaded selection reads
            // items as of that version.
            return load(ctx, ctx.getCatalogMgr().getCatalogByIdVersion(row.getCatalogId(), row.getVersionId()), row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The static selection of the row on the catalog, with its items. */
    static StaticSelectionBean load(AustinContext ctx, ICatalog catalog, GenCtgSelSelection row) throws SQLException
    {
        StaticSelectionBean sel = new StaticSelectionBean(ctx, catalog, row.getName());
        // The constructor leaves the default id and -1 fields, so the stored values are copied
        // over afterwards.
        sel.id = row.getSelectionId();
        sel.objectGroupId = row.getObjectGroupId();
        sel.treeId = row.getCtrId();
        // Item rows are fetched by the selection id just set, so this must follow the id
        // assignment.
        GenCtgSliSelectionItem[] items = GenCtgSliSelectionItemTable.getBySelection(ctx, sel.id);
        for (int i = 0; i < items.length; i++)
        {
            sel.itemIds.add(Integer.valueOf(items[i].getItemId()));
        }
        GenCtgSlcSelectionCategory[] categories = GenCtgSlcSelectionCategoryTable.getBySelection(ctx, sel.id);
        for (int i = 0; i < categories.length; i++)
        {
            sel.categoryIds.add(Integer.valueOf(categories[i].getCategoryId()));
        }
        return sel;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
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

    /** Its hierarchy, or null (also when the stored one no longer exists). */
    public ICategoryTree getCategoryTree()
    {
        // Only looked up when nothing is cached and a stored id exists. A failed lookup returns
        // null without caching anything, so the next call tries again.
        if (tree == null && treeId > 0)
        {
            try
            {
                // The hierarchy is read at the catalog's version, not the latest one.
                tree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(treeId, catalog.getVersionId());
            }
            catch (AustinException e)
            {
                return null;
            }
        }
        return tree;
    }

    public void setCategoryTree(ICategoryTree tree)
    {
        this.tree = tree;
        // Keeps treeId in step with the object so toDB stores the right id; null clears it back to
        // -1.
        this.treeId = (tree == null) ? -1 : tree.getId();
    }

    public void addItemId(int itemId)
    {
        // Adding an id already present leaves the set unchanged.
        itemIds.add(Integer.valueOf(itemId));
    }

    public void addItemIds(MultiTypeList ids)
    {
        MultiTypeList.IteratorInt it = ids.iteratorInt();
        while (it.hasNext())
        {
            addItemId(it.next());
        }
    }

    public void removeItemId(int itemId)
    {
        // Removing an id that is not present does nothing.
        itemIds.remove(Integer.valueOf(itemId));
    }

    public void addCategoryId(int categoryId)
    {
        categoryIds.add(Integer.valueOf(categoryId));
    }

    public void addCategoryIds(MultiTypeList ids)
    {
        MultiTypeList.IteratorInt it = ids.iteratorInt();
        while (it.hasNext())
        {
            addCategoryId(it.next());
        }
    }

    public void removeCategoryId(int categoryId)
    {
        categoryIds.remove(Integer.valueOf(categoryId));
    }

    public void removeCategoryIds(MultiTypeList ids)
    {
        MultiTypeList.IteratorInt it = ids.iteratorInt();
        while (it.hasNext())
        {
            removeCategoryId(it.next());
        }
    }

    public MultiTypeList getCategoryIds()
    {
        // Builds a new list in ascending order; changing the returned list does not change the
        // selection.
        MultiTypeList ids = new MultiTypeList();
        for (Iterator it = categoryIds.iterator(); it.hasNext();)
        {
            ids.addInt(((Integer) it.next()).intValue());
        }
        return ids;
    }

    public void unselectEntries()
    {
        // Only the in-memory sets are cleared; the stored rows change at the next toDB.
        itemIds.clear();
        categoryIds.clear();
    }

    /**
     * Groups the picked item ids by their category in this hierarchy: the key is the category id
     * as text and the value is the item ids joined with "|". An item in no category of the
     * hierarchy, or any item when there is no hierarchy, goes under the UNASSIGNED key. For
     * example, with items 5, 7 and 9, where 5 and 9 are in category 12 and 7 is in none, the
     * result is {"12": "5|9", UNASSIGNED: "7"}. An item in several categories appears under each
     * of them.
     */
    public java.util.HashMap getManuallySelectedCategoryItemIdsForDisplay() throws AustinException
    {
        java.util.HashMap byCategory = new java.util.HashMap();
        ICategoryTree tree = getCategoryTree();
        try
        {
            for (Iterator it = itemIds.iterator(); it.hasNext();)
            {
                int itemId = ((Integer) it.next()).intValue();
                boolean placed = false;
                // Category mappings are read at the catalog's version, matching the hierarchy
                // lookup.
                GenCtgIcmItemCategoryMap[] maps = GenCtgIcmItemCategoryMapTable.getByItemVersion(ctx, itemId, catalog.getVersionId());
                for (int i = 0; i < maps.length; i++)
                {
                    // Only mappings of this hierarchy count, and a mapping to UNASSIGNED is not
                    // treated as a placement.
                    if (tree != null && maps[i].getCategoryTreeId() == tree.getId() && maps[i].getCategoryId() != CategorySelection.UNASSIGNED)
                    {
                        append(byCategory, Integer.toString(maps[i].getCategoryId()), itemId);
                        placed = true;
                    }
                }
                if (!placed)
                {
                    append(byCategory, Integer.toString(CategorySelection.UNASSIGNED), itemId);
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return byCategory;
    }

    private static void append(java.util.HashMap byCategory, String key, int itemId)
    {
        String ids = (String) byCategory.get(key);
        // The first id becomes the value; later ids are appended after a "|".
        byCategory.put(key, (ids == null) ? Integer.toString(itemId) : ids + "|" + itemId);
    }

    /** Its items: those picked one by one and those of the categories picked whole, that are still items of the catalog. */
    public ITrigoObjectSet getItemSet(boolean latest) throws AustinException
    {
        // Individually picked items come first, in ascending id order. The seen set makes sure an
        // item that also belongs to a picked category is not listed twice.
        ArrayList items = new ArrayList();
        java.util.Set seen = new java.util.HashSet();
        for (Iterator it = itemIds.iterator(); it.hasNext();)
        {
            Integer itemId = (Integer) it.next();
            IItem item = catalog.getItemById(itemId.intValue());
            // Ids that the catalog no longer resolves to an item are skipped.
            if (item != null && seen.add(itemId))
            {
                items.add(item);
            }
        }
        ICategoryTree tree = getCategoryTree();
        // Without a hierarchy the loop condition fails at once, so picked categories add nothing.
        for (Iterator it = categoryIds.iterator(); tree != null && it.hasNext();)
        {
            int categoryId = ((Integer) it.next()).intValue();
            // Each picked category's members come from a CategorySelection on this hierarchy,
            // using the same latest flag.
            Iterator members = new CategorySelection(ctx, catalog, tree.getId(), categoryId).getItemSet(latest).getIterator();
            while (members.hasNext())
            {
                IItem item = (IItem) members.next();
                if (seen.add(Integer.valueOf(item.getId())))
                {
                    items.add(item);
                }
            }
        }
        return new ItemSet(ctx, catalog, items, latest);
    }

    public void toDB() throws AustinException
    {
        try
        {
            // The row is built from the current fields; its id is replaced below when a new one is
            // assigned.
            GenCtgSelSelection row = new GenCtgSelSelection(ctx.getCompanyId(), catalog.getId(), catalog.getVersionId(), name, id,
                SelectionTypeEnum.STATICSELECTION_ENUM.db, treeId, "N", objectGroupId);
            // An existing row is updated, and its item and category rows are deleted so that the
            // inserts below replace them rather than add to them.
            if (Checks.isSelectionIdValid(id) && GenCtgSelSelectionTable.getById(ctx, ctx.getCompanyId(), id) != null)
            {
                GenCtgSelSelectionTable.update(ctx, row);
                GenCtgSliSelectionItemTable.deleteBySelection(ctx, id);
                GenCtgSlcSelectionCategoryTable.deleteBySelection(ctx, id);
            }
            else
            {
                // A new id is taken and kept on the bean, so a later toDB updates this row. A
                // valid id with no stored row also ends up here, under a new id.
                id = GenCtgSelSelectionTable.nextId(ctx);
                row.setSelectionId(id);
                GenCtgSelSelectionTable.insert(ctx, row);
            }
            // Item and category rows are written in the ascending order of the sets.
            for (Iterator it = itemIds.iterator(); it.hasNext();)
            {
                GenCtgSliSelectionItemTable.insert(ctx, new GenCtgSliSelectionItem(id, ((Integer) it.next()).intValue()));
            }
            for (Iterator it = categoryIds.iterator(); it.hasNext();)
            {
                GenCtgSlcSelectionCategoryTable.insert(ctx, new GenCtgSlcSelectionCategory(id, ((Integer) it.next()).intValue()));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public void delete(boolean force) throws AustinException
    {
        try
        {
            // The item and category rows go before the selection row they belong to. The bean's
            // own fields are not reset.
            GenCtgSliSelectionItemTable.deleteBySelection(ctx, id);
            GenCtgSlcSelectionCategoryTable.deleteBySelection(ctx, id);
            GenCtgSelSelectionTable.delete(ctx, ctx.getCompanyId(), id);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Its kind: static. */
    public String getType()
    {
        return common.enum_.gen.SelectionTypeEnum.STATICSELECTION_ENUM.db;
    }
}
