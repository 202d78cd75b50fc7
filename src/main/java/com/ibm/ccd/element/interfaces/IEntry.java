package com.ibm.ccd.element.interfaces;

import common.util.ArraySet;

/** An entry of a container: an item of a catalog or a category of a hierarchy. */
public interface IEntry
{
    String getPrimaryKey();

    IContainer getContainer();

    Object getAttributeValueUsingPath(String path);

    void setName(String name);

    void initInheritOveride();

    ArraySet getUnionOfAttributes(IEntry other);
}
