package com.ibm.ccd.element.interfaces;

/** An object that has a name (spec, node, catalog, hierarchy, map, workflow, ...) and a type text. */
public interface INamed
{
    String getName();

    /** The stored name of the object's type. */
    String getType();
}
