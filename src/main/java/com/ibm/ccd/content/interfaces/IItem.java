package com.ibm.ccd.content.interfaces;

/** An item of a catalog, known by its primary key: an entry whose values follow the catalog's spec. */
public interface IItem extends com.ibm.ccd.element.interfaces.IEntry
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

    /** The spec node of the id in the catalog's spec, or null. */
    com.ibm.ccd.element.interfaces.INode getNode(int nodeId);

    /** The ids (as text) of the attributes of the catalog's spec in tree order. */
    java.util.ArrayList getOrderedAttributeList();

    /** The value of the attribute (spec node id), or null. */
    String getAttributeValue(int nodeId) throws common.error.AustinException;

    /** Sets the value of the attribute (spec node id); an empty value removes it. */
    void setAttributeValue(int nodeId, com.ibm.ccd.element.common.AttrValue value) throws common.error.AustinException;

    /** Sets the value of the attribute at the spec path; a path of no attribute is ignored. */
    void setAttributeValueUsingPath(String path, String value) throws common.error.AustinException;

    /** The categories (ICategory) the item is in, of all hierarchies. */
    java.util.ArrayList getCategories() throws common.error.AustinException;

    /** The ids (as Integer) of the categories of the hierarchy the item is in. */
    java.util.ArrayList getCategoryIdsForCategoryTreeId(int ctrId) throws common.error.AustinException;
}
