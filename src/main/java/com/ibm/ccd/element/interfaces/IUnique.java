package com.ibm.ccd.element.interfaces;

/** An object that has an id of its own. */
public interface IUnique
{
    int getId();
}
