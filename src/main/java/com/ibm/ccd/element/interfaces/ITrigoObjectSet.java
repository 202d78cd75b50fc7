package com.ibm.ccd.element.interfaces;

import java.util.Iterator;

/** A set of objects (items, categories) given by the ids of its source. */
public interface ITrigoObjectSet
{
    IIdSource getIdSource();

    Iterator getIterator();
}
