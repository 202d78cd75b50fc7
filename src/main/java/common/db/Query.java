/*
 * Holds SQL text with its '?' values and runs it through a JDBC prepared statement on the
 * connection of the given connection context. Derived queries wrap the text as a subquery to
 * count, order, page or number its rows. They reuse the same values and append any new ones last,
 * so the values stay in step with the marks. execute returns the update count for a statement
 * without rows and otherwise hands the result set to a processor. An SQL failure is logged and
 * rethrown as AustinException, carrying the set error message when there is one.
 */
package common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import common.context.AustinContext;
import common.context.DBContext;
import common.error.AustinException;
import common.logger.Logger;

/** A query of the database: SQL text with '?' marks and their values, run on the context's connection. */
public class Query implements IQuery
{
    private final AustinContext ctx;
    private final DBContext db;
    private final String sql;
    private final Object[] params;
    private String errMsg;

    public Query(AustinContext ctx, String sql, Object[] params)
    {
        this(ctx, ctx.getDBContext(), sql, params);
    }

    /** A query on a connection context alone (its processors get no page context). */
    public Query(DBContext db, String sql, Object[] params)
    {
        this(null, db, sql, params);
    }

    private Query(AustinContext ctx, DBContext db, String sql, Object[] params)
    {
        this.ctx = ctx;
        this.db = db;
        this.sql = sql;
        // A null array becomes empty, so bind binds nothing and append can still copy from it.
        this.params = (params == null) ? new Object[0] : params;
    }

    public String getSQL()
    {
        return sql;
    }

    public Object[] getParams()
    {
        return params;
    }

    public void setErrMsg(String errMsg)
    {
        this.errMsg = errMsg;
    }

    public Object execute() throws AustinException
    {
        return execute(null);
    }

    public Object execute(IRsProcessor processor) throws AustinException
    {
        try
        {
            Connection conn = db.getConnection();
            try (PreparedStatement ps = conn.prepareStatement(sql))
            {
                bind(ps, params);
                // A false result means an update or no result set, so the affected row count is
                // returned instead of rows.
                if (!ps.execute())
                {
                    return Integer.valueOf(ps.getUpdateCount());
                }
                try (ResultSet rs = ps.getResultSet())
                {
                    return (processor == null ? String2DProcessor.inst() : processor).process(ctx, rs);
                }
            }
        }
        catch (SQLException e)
        {
            Logger.getLogger("db").error("Query failed: " + sql, e);
            // The set message replaces the driver's, and the SQLException stays as the cause.
            throw new AustinException(errMsg == null ? e.getMessage() : errMsg, e);
        }
    }

    public IQuery getCountQuery()
    {
        return derive("select count(*) from (" + sql + ") q_count", params);
    }

    public IQuery getOrderByQuery(int column, boolean ascending)
    {
        return getOrderByQuery(new int[] { column }, ascending);
    }

    public IQuery getOrderByQuery(int[] columns, boolean ascending)
    {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < columns.length; i++)
        {
            // Columns come 0-based and SQL ordinals are 1-based: columns {0, 2} descending give "1
            // desc, 3 desc".
            order.append(i == 0 ? "" : ", ").append(columns[i] + 1).append(ascending ? " asc" : " desc");
        }
        return derive("select * from (" + sql + ") q_order order by " + order, params);
    }

    /** This query ordered by an SQL expression over its columns. */
    public IQuery getOrderByQuery(String expression, boolean ascending)
    {
        return derive("select * from (" + sql + ") q_order order by " + expression + (ascending ? " asc" : " desc"), params);
    }

    public IQuery getRangeQuery(int start, int end)
    {
        // The offset and fetch marks come after the inner query's marks, so their values are
        // appended last. For example, start 20 and end 30 give offset 20 and fetch 10, and an end
        // below the start fetches 0 rows.
        return derive("select * from (" + sql + ") q_range offset ? rows fetch next ? rows only",
            append(params, Integer.valueOf(Math.max(0, start)), Integer.valueOf(Math.max(0, end - start))));
    }

    public IQuery getRowNumberQuery(String[] orderColumns, String condition)
    {
        StringBuilder order = new StringBuilder();
        for (int i = 0; orderColumns != null && i < orderColumns.length; i++)
        {
            order.append(i == 0 ? "" : ", ").append(orderColumns[i]);
        }
        // Subtracting 1 numbers the rows from 0, matching the 0-based starts getRangeQuery takes;
        // the condition then filters on q_row_number.
        String numbered = "select q_rows.*, row_number() over (" + (order.length() == 0 ? "" : "order by " + order) + ") - 1 q_row_number from ("
            + sql + ") q_rows";
        return derive("select q_row_number from (" + numbered + ") q_num where " + condition, params);
    }

    private IQuery derive(String text, Object[] values)
    {
        Query q = new Query(ctx, db, text, values);
        // Copying the message makes derived queries report failures the same way as this one.
        q.errMsg = errMsg;
        return q;
    }

    private static Object[] append(Object[] values, Object a, Object b)
    {
        Object[] all = new Object[values.length + 2];
        System.arraycopy(values, 0, all, 0, values.length);
        all[values.length] = a;
        all[values.length + 1] = b;
        return all;
    }

    static void bind(PreparedStatement ps, Object[] values) throws SQLException
    {
        for (int i = 0; i < values.length; i++)
        {
            Object v = values[i];
            // A plain java.util.Date is bound as a Timestamp, so its time of day down to the
            // millisecond reaches the database. SQL dates and timestamps pass through unchanged,
            // and parameter indexes start at 1.
            if (v instanceof Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp))
            {
                v = new Timestamp(((Date) v).getTime());
            }
            ps.setObject(i + 1, v);
        }
    }
}
