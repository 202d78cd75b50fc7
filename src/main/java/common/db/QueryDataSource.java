package common.db;

import java.util.List;

import common.context.AustinContext;
import common.error.AustinException;

/**
 * The rows of a table from a query: the count, the sort and the page are done by the database; a
 * record processor (set by the subclass) makes each row's cells.
 */
public class QueryDataSource implements IRowDataSource
{
    private final IQuery query;
    private IRsProcessor rsProcessor = String2DRows.INSTANCE;

    public QueryDataSource(IQuery query)
    {
        this.query = query;
    }

    protected void setRsProcessor(RsProcessor rsProcessor)
    {
        this.rsProcessor = rsProcessor;
    }

    /** The SQL expression a column sorts by; by default the selected column of the same place. */
    protected String getSortExpression(int iColumnNumber)
    {
        return String.valueOf(iColumnNumber + 1);
    }

    public int getRowCount(AustinContext ctx) throws AustinException
    {
        int[] count = (int[]) query.getCountQuery().execute(Int1DProcessor.inst());
        return (count.length == 0) ? 0 : count[0];
    }

    public List getRows(AustinContext ctx, int start, int end, int sortColumn, boolean ascending) throws AustinException
    {
        IQuery q = query;
        if (sortColumn >= 0)
        {
            q = new Query(ctx, "select * from (" + q.getSQL() + ") q_sort order by " + getSortExpression(sortColumn)
                + (ascending ? " asc" : " desc"), q.getParams());
        }
        if (end > start)
        {
            q = q.getRangeQuery(start, end);
        }
        return (List) q.execute(rsProcessor);
    }

    /** Rows as the String[] of their columns, for a data source without a record processor. */
    private static class String2DRows implements IRsProcessor
    {
        static final String2DRows INSTANCE = new String2DRows();

        public Object process(AustinContext ctx, java.sql.ResultSet rs) throws java.sql.SQLException
        {
            return new java.util.ArrayList<Object>(java.util.Arrays.asList((String[][]) String2DProcessor.inst().process(ctx, rs)));
        }
    }
}
