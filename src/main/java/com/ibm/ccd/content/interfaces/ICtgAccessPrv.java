package com.ibm.ccd.content.interfaces;

import java.util.HashMap;

import common.error.AustinException;

/** The access privileges of a role to a catalog or hierarchy: the attribute collections it may see or edit. */
public interface ICtgAccessPrv
{
    /** The collections, collection id text to AttrGroupHolder (E editable, V view only). */
    HashMap getHmAttrGroupHolder();

    /** Replaces the role's stored privileges to the container by these. The mode is not used. */
    void toDB(int mode) throws AustinException;
}
