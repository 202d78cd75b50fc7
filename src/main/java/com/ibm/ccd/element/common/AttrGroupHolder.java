package com.ibm.ccd.element.common;

import java.io.Serializable;

/**
 * An attribute collection as a view, an access privilege or a workflow step holds it: its id and
 * the permission given on its attributes (E edit, V view only).
 */
public class AttrGroupHolder implements Serializable
{
    public static final String EDITABLE = "E";
    public static final String VIEWABLE = "V";

    private final int attrGroupId;
    private final String permission;

    /** The collection, editable. */
    public AttrGroupHolder(int attrGroupId)
    {
        this(attrGroupId, EDITABLE);
    }

    public AttrGroupHolder(int attrGroupId, String permission)
    {
        this.attrGroupId = attrGroupId;
        this.permission = VIEWABLE.equals(permission) ? VIEWABLE : EDITABLE;
    }

    public int getAttrGroupId()
    {
        return attrGroupId;
    }

    public String getPermission()
    {
        return permission;
    }

    public boolean isEditable()
    {
        return EDITABLE.equals(permission);
    }
}
