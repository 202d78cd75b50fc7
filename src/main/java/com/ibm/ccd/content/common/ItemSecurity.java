package com.ibm.ccd.content.common;

/**
 * What the user may do with an item shown in a hierarchy browser: the rights the catalog's access
 * control group gives on its items, passed with each item to the item processor.
 */
public class ItemSecurity
{
    private final boolean modify;
    private final boolean delete;

    public ItemSecurity(boolean modify, boolean delete)
    {
        this.modify = modify;
        this.delete = delete;
    }

    public String toString()
    {
        return "modify=" + modify + ", delete=" + delete;
    }
}
