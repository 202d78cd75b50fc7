package com.ibm.ccd.content.common;

/**
 * Gathers the entries (categories and items) under a node of a hierarchy for the explorer trees:
 * the number of item rows a tree node fetches at most, and what one browse gives back.
 */
public class EntryDataGatherer
{
    /** The most item rows fetched for one node of an explorer tree. */
    public static final int DEFAULT_MAX_ITEM_ROW_LIMIT = 100;

    /**
     * What a browse of a node gave: the rows of the range asked for, each [category id, parent
     * id, display name, code, a mark that is not null where the category has children, item
     * count], and the number of rows there are in all.
     */
    public static class OutputData
    {
        public String[][] queryResults;
        public int resultCount;

        public OutputData(String[][] queryResults, int resultCount)
        {
            this.queryResults = queryResults;
            this.resultCount = resultCount;
        }
    }
}
