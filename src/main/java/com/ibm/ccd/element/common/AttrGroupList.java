package com.ibm.ccd.element.common;

import java.util.ArrayList;
import java.util.Set;

/**
 * Attribute collections as IdName (by name, each once): the pages take such a list either as a
 * List or as a Set, so it is both.
 */
public class AttrGroupList extends ArrayList implements Set
{
    /** Adds the element unless it is there already. */
    public boolean add(Object o)
    {
        return !contains(o) && super.add(o);
    }
}
