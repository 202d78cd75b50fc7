package com.ibm.ccd.content.interfaces;

import java.util.HashMap;

import common.error.AustinException;

/**
 * One sub-view (item edit, bulk edit, rich search, ...) of a view of a catalog or hierarchy: the
 * attribute collections it shows, each editable or view only.
 */
public interface ICtgView
{
    /** The id of the view, -1 before it is saved. */
    int getViewId();

    /** The collections shown, collection id text to AttrGroupHolder. */
    HashMap getHmAttrGroupHolder();

    /** Saves the view's name and this sub-view's collections; a new view gets its id. The mode is not used. */
    void toDB(int mode) throws AustinException;
}
