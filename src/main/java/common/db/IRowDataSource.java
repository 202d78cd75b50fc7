package common.db;

import java.util.List;

import common.context.AustinContext;
import common.error.AustinException;

/**
 * The rows of a table read page by page from where they are kept (e.g. a query), rather than
 * added one by one. Each row is the String[] of its cells.
 */
public interface IRowDataSource
{
    int getRowCount(AustinContext ctx) throws AustinException;

    /** The rows from start (0 = the first) up to, not including, end, sorted by the column (-1: unsorted). */
    List getRows(AustinContext ctx, int start, int end, int sortColumn, boolean ascending) throws AustinException;
}
