package com.ibm.ccd.element.interfaces;

/** A source of object ids. */
public interface IIdSource
{
    /** The ids, in the source's order. */
    int[] getIds();
}
