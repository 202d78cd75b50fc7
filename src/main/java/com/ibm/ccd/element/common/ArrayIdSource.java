package com.ibm.ccd.element.common;

import java.util.Arrays;

import com.ibm.ccd.element.interfaces.IIdSource;

/** The ids of objects held in an array, in the order given. */
public class ArrayIdSource implements IIdSource
{
    private final int[] ids;

    public ArrayIdSource(int[] ids)
    {
        this.ids = (ids == null) ? new int[0] : ids.clone();
    }

    public int[] getIds()
    {
        return ids.clone();
    }

    public String toString()
    {
        return Arrays.toString(ids);
    }
}
