package com.ibm.ccd.content.interfaces;

/** An item of a catalog, known by its primary key. */
public interface IItem
{
    int getId();

    String getPrimaryKey();

    ICatalog getCatalog();
}
