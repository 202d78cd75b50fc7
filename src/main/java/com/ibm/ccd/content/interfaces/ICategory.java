package com.ibm.ccd.content.interfaces;

import java.util.List;

/** A category of a hierarchy: its name (display value), its code, its parent and children. */
public interface ICategory
{
    int getId();

    String getName();

    /** The parent category, or null for a root category. */
    ICategory getParent();

    /** The child categories, oldest first. */
    List getChildren();

    /** The hierarchy the category belongs to. */
    ICategoryTree getCategoryTree();
}
