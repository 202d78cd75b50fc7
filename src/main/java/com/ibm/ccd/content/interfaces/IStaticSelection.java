package com.ibm.ccd.content.interfaces;

import common.error.AustinException;
import common.util.MultiTypeList;

/** A selection whose items were picked one by one (on a hierarchy of the catalog). */
public interface IStaticSelection extends ISelection
{
    ICategoryTree getCategoryTree();

    void setCategoryTree(ICategoryTree tree);

    void addItemId(int itemId);

    /** Adds the items of the ids (int). */
    void addItemIds(MultiTypeList itemIds);

    void removeItemId(int itemId);

    /** Picks the category of the id whole: all its items are in the selection. */
    void addCategoryId(int categoryId);

    /** Picks the categories of the ids (int) whole. */
    void addCategoryIds(MultiTypeList categoryIds);

    void removeCategoryId(int categoryId);

    void removeCategoryIds(MultiTypeList categoryIds);

    /** The ids (int) of the categories picked whole. */
    MultiTypeList getCategoryIds();

    /**
     * The items picked one by one, by the categories of the selection's hierarchy they are in: the
     * category id (as text; -3 for the items in none) to the item ids joined by "|".
     */
    java.util.HashMap getManuallySelectedCategoryItemIdsForDisplay() throws AustinException;

    /** Empties the selection: no items and no categories picked. */
    void unselectEntries();

    /** Stores the selection with its items (a new one gets its id). */
    void toDB() throws AustinException;
}
