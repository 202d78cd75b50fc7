package com.ibm.ccd.content.common;

/**
 * Gathers the entries (categories and items) under a node of a hierarchy for the explorer trees.
 * Here only the number of item rows a tree node fetches at most.
 */
public class EntryDataGatherer
{
    /** The most item rows fetched for one node of an explorer tree. */
    public static final int DEFAULT_MAX_ITEM_ROW_LIMIT = 100;
}
