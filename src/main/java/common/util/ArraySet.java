package common.util;

import java.util.ArrayList;
import java.util.Collection;

/** A list that holds each element once, in the order first added. */
public class ArraySet extends ArrayList
{
    public ArraySet()
    {
        super();
    }

    public ArraySet(Collection c)
    {
        super();
        addAll(c);
    }

    public boolean add(Object o)
    {
        if (contains(o))
        {
            return false;
        }
        return super.add(o);
    }

    public boolean addAll(Collection c)
    {
        boolean changed = false;
        for (Object o : c)
        {
            changed |= add(o);
        }
        return changed;
    }
}
