package com.ibm.ccd.content.interfaces;

import com.ibm.ccd.element.interfaces.ISpec;

import common.error.AustinException;

/**
 * A catalog of items: built on a spec and a primary hierarchy, with an access control group,
 * name/value attributes and versions. Its object is also an IContainer, INamed, IUnique,
 * IVersioned and ISpecDriven.
 */
public interface ICatalog extends com.ibm.ccd.element.interfaces.INamed, com.ibm.ccd.element.interfaces.ISpecDriven,
    com.ibm.ccd.element.interfaces.IUnique, com.ibm.ccd.element.interfaces.IVersioned
{
    int getId();

    String getName();

    void setName(String name);

    ISpec getSpec();

    void setSpec(ISpec spec);

    void setObjectGroupId(int objectGroupId);

    /** The node id of the attribute whose items inherit from their parents' items. */
    void setInheritanceKeyNodeId(int nodeId);

    boolean hasInheritanceDefined();

    /** True for a lookup table. */
    boolean isLkp();

    ICategoryTree getPrimaryCategoryTree() throws AustinException;

    void setPrimaryCategoryTree(ICategoryTree tree);

    /** Stores the catalog: a new one, or its changes as a new current row. */
    void toDB(int mode) throws AustinException;

    /** True while a job holds its lock. */
    boolean isLocked() throws AustinException;

    int getObjectGroupId();

    int getVersionId();

    boolean isLatest();

    /** The stored name of its CatalogTypeEnum. */
    String getType();

    int getInheritanceKeyNodeId();

    /** True when its rows may be changed: the current version, not locked by a job. */
    boolean isModifiable() throws AustinException;

    /** Its hierarchies (ICategoryTree): the primary one first, then its secondary hierarchies. */
    java.util.ArrayList getCategoryTreeList() throws AustinException;

    /** The ids of its hierarchies, as texts (as user_defined_logs_for_entry reads them). */
    java.util.ArrayList getCategoryTreeListIds() throws AustinException;

    /** Its hierarchy of the id, or null where it has none of the id. */
    ICategoryTree getCategoryTree(int ctrId) throws AustinException;

    /** Adds a secondary hierarchy (stored by toDB). */
    void addToCategoryTreeList(ICategoryTree tree) throws AustinException;

    /** Takes a secondary hierarchy away (stored by toDB). */
    void removeFromCategoryTreeList(ICategoryTree tree) throws AustinException;

    /** Whether its items are kept in an order of their own within their categories. */
    boolean getOrdered();

    void setOrdered(boolean ordered);

    /** Links the attribute (spec node) to the attribute of the other catalog, in place of its link (stored by toDB). */
    void addLinkedCatalog(int dstCtgId, int srcNodeId, int dstNodeId) throws AustinException;

    /** Takes the link of the attribute (spec node) away (stored by toDB). */
    void deleteLinkedCatalog(int srcNodeId) throws AustinException;

    /** Its current item of the id, or null. */
    IItem getItemById(int itemId) throws AustinException;

    void addToAttributeValues(String name, String value);

    void deleteAttribute(String name);

    void setAttributeValue(String name, String value);

    /** A new item of the catalog, not yet stored. */
    IItem newItem();
}
