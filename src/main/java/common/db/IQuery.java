package common.db;

import common.error.AustinException;

/**
 * A query of the database: its SQL text and the values of its '?' marks. It runs through the
 * context's connection; a processor turns the result set into what the caller gets back. The
 * derived queries (count, order, range) wrap the text and keep the values.
 */
public interface IQuery
{
    /** Runs the query; the rows as a String[][] (a statement that is no query: the rows touched as an Integer). */
    Object execute() throws AustinException;

    /** Runs the query; what the processor makes of the result set. */
    Object execute(IRsProcessor processor) throws AustinException;

    /** The query counting the rows of this one. */
    IQuery getCountQuery();

    /** This query ordered by the column (0 = the first selected column). */
    IQuery getOrderByQuery(int column, boolean ascending);

    /** This query ordered by the columns (0 = the first selected column). */
    IQuery getOrderByQuery(int[] columns, boolean ascending);

    /** This query ordered by an SQL expression over its columns. */
    IQuery getOrderByQuery(String expression, boolean ascending);

    /** The rows from start (0 = the first) up to, not including, end. */
    IQuery getRangeQuery(int start, int end);

    /** The position (0 = the first) of the rows that meet the condition, in the order of the key columns. */
    IQuery getRowNumberQuery(String[] orderColumns, String condition);

    /** The message of the error thrown when the query fails. */
    void setErrMsg(String errMsg);

    String getSQL();

    Object[] getParams();
}
