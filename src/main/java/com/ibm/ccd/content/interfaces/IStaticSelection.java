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

    /** Stores the selection with its items (a new one gets its id). */
    void toDB() throws AustinException;
}
