package com.ibm.ccd.content.interfaces;

/** An item of a catalog, known by its primary key. */
public interface IItem
{
    int getId();

    String getPrimaryKey();

    ICatalog getCatalog();

    int getCatalogId();

    void setId(int id);

    /** Puts the item into the category (of its hierarchy). */
    void addToCategoryMapAndCCMCategories(ICategory category) throws common.error.AustinException;

    /** A new, unstored item with the same values and categories; with keepKey also the primary key. */
    IItem cloneEntry(boolean keepKey) throws common.error.AustinException;

    /** Starts an edit of the item's values. */
    void initInheritOveride();

    /** Whether a selection's access control group lets the user see the item. */
    boolean isAccessibleAfterFilteredWithSelectionACGs();
}
