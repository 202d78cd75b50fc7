package com.ibm.ccd.content.interfaces;

import common.error.AustinException;

/** A selection whose items are the catalog's items that meet its rule. */
public interface IDynamicSelection extends ISelection
{
    String getRule();

    /** The number of the catalog's items the rule selects; -1 when the rule cannot be read. */
    int validate() throws AustinException;

    /** Stores the selection (a new one gets its id). */
    void save() throws AustinException;
}
