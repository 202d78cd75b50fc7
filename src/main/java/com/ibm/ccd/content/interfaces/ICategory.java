package com.ibm.ccd.content.interfaces;

import java.util.List;

/**
 * A category of a hierarchy: its name (display value), its code, its parent and children, and the
 * values of the attributes of the hierarchy's spec.
 */
public interface ICategory extends com.ibm.ccd.element.interfaces.IEntry
{
    int getId();

    String getName();

    /** The parent category, or null for a root category. */
    ICategory getParent();

    /** The child categories, oldest first. */
    List getChildren();

    /** The hierarchy the category belongs to. */
    ICategoryTree getCategoryTree();

    int getCategoryTreeId();

    /** The name as the pages show it (the name here). */
    String getPrettyName();

    /** The parent categories by id (as text): the one parent here, none for a root. */
    java.util.HashMap getParents();

    /**
     * The full paths of the category (one here, as a category has one parent): the names from the
     * root down joined by the delimiter; without the root's name unless withRoot.
     */
    java.util.ArrayList getFullPaths(String delimiter, boolean withRoot) throws common.error.AustinException;

    /**
     * The full paths, each a String[] { display path, raw path }: the display path joins the names
     * with displayDelimiter, the raw path with rawDelimiter (a rawDelimiter in a name written as
     * rawEscape), sorted by display path.
     */
    List getFullDisplayPathsAndRawPathsSorted(String displayDelimiter, String rawDelimiter, String rawEscape)
        throws common.error.AustinException;

    /** Puts the child under this category (stored with the hierarchy's toDB). */
    void addChild(ICategory child) throws common.error.AustinException;

    /** True while the category is new (not yet stored). */
    boolean isNewCategory();

    /** Makes the hierarchy's toDB store the category's name and values. */
    void markForAttribUpdate();

    /** Makes the hierarchy's toDB store the category's place (parent); the paths follow from it. */
    void markForPathUpdate(boolean withChildren);

    /** Gives the category a new id, as a new category (a clone) under the same parent. */
    void setIdForClone() throws common.error.AustinException;

    /** The ids (Integer) of the catalogs the item spec is used for in this category. */
    java.util.ArrayList getCtgIdsForItemSpecId(int itemSpecId);

    /** Adds the item spec for the catalogs (Integer ids) to the category. */
    void addItemSpecById(int itemSpecId, java.util.ArrayList catalogIds);

    /** The value of the attribute (spec node id), or null. */
    String getAttributeValue(int nodeId) throws common.error.AustinException;

    /** Sets the value of the attribute (spec node id); null or "" removes it. */
    void setAttributeValue(int nodeId, String value) throws common.error.AustinException;
}
