package com.ibm.ccd.content.interfaces;

import java.util.ArrayList;
import java.util.Set;

import common.error.AustinException;
import common.util.MultiTypeList;

/**
 * The map of one hierarchy's categories (the source) onto another's (the destination): each
 * source category maps to any number of destination categories. A hierarchy map job puts the
 * items of a source category also into its destination categories.
 */
public interface ICategoryTreeMap
{
    /** The id of the source hierarchy. */
    int getSrcId();

    /** The id of the destination hierarchy. */
    int getDstId();

    /** The ids (Integer) of the source categories that have destination categories. */
    Set getSrcCategoryIdSet();

    /** The ids of the destination categories of the source category (empty where it has none). */
    MultiTypeList getDstCategoryIdList(int srcCategoryId);

    /** Stores the destination categories (ICategory) of the source category in place of those it had. */
    void setMappings(ICategory srcCategory, ArrayList dstCategories) throws AustinException;

    /** Removes the whole map. */
    void delete() throws AustinException;
}
