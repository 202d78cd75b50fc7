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

    /** The ids (Integer) of the collections shown. */
    java.util.List getListofAttrGroupIds();

    /** The attributes of the collections shown: ViewNodeHolder to the AttrGroupHolder of the collection that shows it. */
    HashMap getHmHolderToValue() throws AustinException;

    /** The sub-view's tab of the id, or null. */
    com.ibm.ccd.content.common.CtgTab getTabById(int tabId) throws AustinException;

    /** Adds a new tab after the others. */
    void addCtgTab(com.ibm.ccd.content.common.CtgTab tab) throws AustinException;

    /** Stores the sub-view's tabs as they now are (names, order, collections). */
    void tabsToDB() throws AustinException;
}
