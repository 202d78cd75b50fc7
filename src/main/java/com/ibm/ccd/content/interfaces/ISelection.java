package com.ibm.ccd.content.interfaces;

import com.ibm.ccd.element.interfaces.ITrigoObjectSet;

import common.error.AustinException;

/** A named set of items of one catalog (a stored selection, or the entire catalog). */
public interface ISelection
{
    int getId();

    /** The stored name of its kind (SelectionTypeEnum). */
    String getType();

    void setId(int id);

    String getName();

    void setName(String name);

    ICatalog getCatalog();

    int getObjectGroupId();

    void setObjectGroupId(int objectGroupId);

    /** Its items as a set scripts work on; latest: the current items. */
    ITrigoObjectSet getItemSet(boolean latest) throws AustinException;

    /** Removes the stored selection; force: also when others still use it. */
    void delete(boolean force) throws AustinException;
}
