/*
 * Accumulates request times per page in memory, one PagePerf per ResourceList id, and renders
 * them, or the database's query statistics, as HTML tables with sortable headers. update adds one
 * request while holding that page's PagePerf as its lock; flushToDb, clearPages and displayDbPerf
 * take the same per-page locks. flushToDb writes every counted page under a new index row in one
 * transaction and clears memory only after the commit. reset clears the figures and switches the
 * query statistics off and back on. Both display methods build their rows, start the table with
 * startTable, escape every cell and close the table.
 */
package com.ibm.ccd.perf.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.gendb.GenPfmPfiPerfIndexTable;
import common.gendb.GenPfmPfmPerformance;
import common.gendb.GenPfmPfmPerformanceTable;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * The server times of the pages, kept in memory per page since start or the last flush or reset,
 * and the statistics the database keeps of its queries.
 */
public class AustinPerformance
{
    /** The figures of one page, in milliseconds. */
    public static class PagePerf
    {
        public int count;
        public long total;
        /**
         * min and max hold a real value only while count is above zero: update takes the first
         * request's time for both, rather than comparing it with the zero that clearPages leaves.
         */
        public long min;
        public long max;
    }

    /** The figures of every page, indexed by the page's ResourceList id. */
    public static final PagePerf[] urlPerf = newFigures();

    /**
     * The columns of INFORMATION_SCHEMA.QUERY_STATISTICS, in select and display order. The 1-based
     * sort column indexes this array, so the order by clause can only name one of these six.
     */
    private static final String[] QUERY_COLUMNS = {"SQL_STATEMENT", "EXECUTION_COUNT", "AVERAGE_EXECUTION_TIME",
        "MIN_EXECUTION_TIME", "MAX_EXECUTION_TIME", "CUMULATIVE_EXECUTION_TIME"};

    private static PagePerf[] newFigures()
    {
        // Counts ids upward from 1 until ResourceList.getName returns null, so the array covers
        // ids 0 to n-1. For example, if names exist for 1 to 3, getName(4) is null, n is 4 and
        // slots 0 to 3 are made.
        int n = 1;
        while (ResourceList.getName(n) != null)
        {
            n++;
        }
        PagePerf[] figures = new PagePerf[n];
        // Every slot gets its own PagePerf, so the synchronized blocks elsewhere never lock on
        // null.
        for (int i = 0; i < n; i++)
        {
            figures[i] = new PagePerf();
        }
        return figures;
    }

    /** Counts one request of the page that took the given time. */
    public static void update(int subMenu, long ms)
    {
        // Ids outside the array are dropped silently rather than throwing.
        if (subMenu < 0 || subMenu >= urlPerf.length)
        {
            return;
        }
        PagePerf p = urlPerf[subMenu];
        // Locking the page's own PagePerf keeps its four fields consistent with one another. For
        // example, a first request of 120 ms gives count 1, total, min and max 120; a second of 80
        // ms gives count 2, total 200, min 80 and max 120.
        synchronized (p)
        {
            p.min = (p.count == 0) ? ms : Math.min(p.min, ms);
            p.max = (p.count == 0) ? ms : Math.max(p.max, ms);
            p.total += ms;
            p.count++;
        }
    }

    /** Writes the figures in memory to the database as a new flush and starts counting afresh. */
    public static void flushToDb() throws SQLException
    {
        AustinContext ctx = new AustinContext();
        try
        {
            ctx.getDBContext().useTransaction();
            // The new index row is labelled with the current time, and its returned index ties the
            // page rows of this flush together.
            int index = GenPfmPfiPerfIndexTable.insert(ctx, new Date().toString());
            for (int i = 0; i < urlPerf.length; i++)
            {
                PagePerf p = urlPerf[i];
                synchronized (p)
                {
                    if (p.count > 0)
                    {
                        // Only pages with at least one request get a row, and total, min and max
                        // are cast to int for the table.
                        GenPfmPfmPerformanceTable.insert(ctx,
                            new GenPfmPfmPerformance(index, i, p.count, (int) p.total, (int) p.min, (int) p.max));
                    }
                }
            }
            // Memory is cleared only after the commit: if an insert or the commit throws,
            // clearPages is skipped and the figures remain for the next flush.
            ctx.getDBContext().commit();
            clearPages();
        }
        finally
        {
            // Runs whether the commit succeeded or an exception is propagating.
            ctx.getDBContext().cleanUp();
        }
    }

    /** Clears the page figures and the database's query statistics. */
    public static void reset(AustinContext ctx) throws SQLException
    {
        clearPages();
        statement(ctx, "SET QUERY_STATISTICS FALSE");
        // Switched off and then back on, so collection is running again after the reset.
        statement(ctx, "SET QUERY_STATISTICS TRUE");
    }

    /** Runs a statement of the database (e.g. to switch its query statistics). */
    private static void statement(AustinContext ctx, String sql) throws SQLException
    {
        // try-with-resources closes the statement; the connection belongs to the context and is
        // left open.
        try (java.sql.Statement st = ctx.getDBContext().getConnection().createStatement())
        {
            st.executeUpdate(sql);
        }
    }

    private static void clearPages()
    {
        for (PagePerf p : urlPerf)
        {
            // Each page is cleared under its own lock, one page at a time, so a concurrent reader
            // may see some pages cleared and others not yet.
            synchronized (p)
            {
                p.count = 0;
                p.total = 0;
                p.min = 0;
                p.max = 0;
            }
        }
    }

    /**
     * The table of the pages' server times, sorted by the 1-based column sortBy, ascending for order 0;
     * the row expandRow also shows the page's URL and id.
     */
    public static String displayDbPerf(HttpServletRequest request, AustinContext ctx, int subMenu, int sortBy,
        int order, Integer expandRow)
    {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 0; i < urlPerf.length; i++)
        {
            PagePerf p = urlPerf[i];
            synchronized (p)
            {
                if (p.count > 0)
                {
                    // Row values are name, count, average, min, max and total, plus the page id in
                    // slot 6, which is never shown as a column. The average uses integer division:
                    // a total of 250 over 3 requests shows 83.
                    rows.add(new Object[] {ctx.getPageName(i), p.count, p.total / p.count, p.min, p.max, p.total,
                        Integer.valueOf(i)});
                }
            }
        }
        sort(rows, sortBy, order);
        String[] headers = {msg(ctx, ResourceList.PERFORMANCE_INFO_PG), msg(ctx, ResourceList.PERFORMANCE_INFO_VISITS),
            msg(ctx, ResourceList.PERFORMANCE_INFO_AV), msg(ctx, ResourceList.PERFORMANCE_INFO_MN),
            msg(ctx, ResourceList.PERFORMANCE_INFO_MX), msg(ctx, ResourceList.PERFORMANCE_INFO_ELAPSED_TIME)};
        StringBuilder sb = startTable(msg(ctx, ResourceList.PERFORMANCE_INFO_ALL_PG), headers,
            "pageListSortForm", sortBy, order);
        // -2 means no row is expanded. Clicking the expanded row submits -2 to collapse it, and
        // any other row submits its index. The index is the position after sorting, so the request
        // must carry the same sort.
        int expand = (expandRow == null) ? -2 : expandRow.intValue();
        for (int r = 0; r < rows.size(); r++)
        {
            Object[] row = rows.get(r);
            sb.append("<tr style='cursor:hand' onClick='submitExpandDetail(").append(r == expand ? -2 : r)
                .append(")'>");
            for (int c = 0; c < headers.length; c++)
            {
                sb.append("<td>").append(StringUtils.escapeForHTML(String.valueOf(row[c]))).append("</td>");
            }
            sb.append("</tr>");
            if (r == expand)
            {
                // The hidden seventh value, the page id, used to look up the URL and id.
                int page = ((Integer) row[6]).intValue();
                sb.append("<tr><td colspan=").append(headers.length).append(">&nbsp;&nbsp;")
                    .append(StringUtils.escapeForHTML(ctx.getPageURL(page))).append(" (")
                    .append(StringUtils.escapeForHTML(ctx.getPageId(page))).append(")</td></tr>");
            }
        }
        return sb.append("</table>").toString();
    }

    /**
     * The table of the statistics the database keeps of its queries, sorted like displayDbPerf. The
     * database starts keeping them on the first call.
     */
    public static String displayQueryStatistics(HttpServletRequest request, AustinContext ctx, int subMenu,
        int sortBy, int order) throws SQLException
    {
        // Statistics are switched on at every call. On the first call, collection has only just
        // started, so the table may be empty.
        statement(ctx, "SET QUERY_STATISTICS TRUE");
        // A sortBy outside 1 to 6 falls back to the SQL text column.
        int col = (sortBy >= 1 && sortBy <= QUERY_COLUMNS.length) ? sortBy : 1;
        StringBuilder select = new StringBuilder("select ");
        for (int i = 0; i < QUERY_COLUMNS.length; i++)
        {
            select.append(i == 0 ? "" : ", ").append(QUERY_COLUMNS[i]);
        }
        select.append(" from INFORMATION_SCHEMA.QUERY_STATISTICS order by ").append(QUERY_COLUMNS[col - 1])
            .append(order == 0 ? " asc" : " desc");
        String[][] rows = ctx.getDBContext().executeQuery(select.toString());
        String[] headers = {"SQL", msg(ctx, ResourceList.PERFORMANCE_INFO_CNT), msg(ctx, ResourceList.PERFORMANCE_INFO_AV),
            msg(ctx, ResourceList.PERFORMANCE_INFO_MN), msg(ctx, ResourceList.PERFORMANCE_INFO_MX),
            msg(ctx, ResourceList.PERFORMANCE_INFO_ELAPSED_TIME)};
        StringBuilder sb = startTable("SQL", headers, "queryListSortForm", col, order);
        for (String[] row : rows)
        {
            sb.append("<tr>");
            for (int c = 0; c < row.length; c++)
            {
                // From the third column on (average onward), values are parsed as double and shown
                // with two decimals in the default locale, so "12.3456" becomes "12.35". The SQL
                // text and the count are left as they are, and nulls stay null.
                String v = (c >= 2 && row[c] != null) ? String.format("%.2f", Double.valueOf(row[c])) : row[c];
                sb.append("<td>").append(StringUtils.escapeForHTML(v)).append("</td>");
            }
            sb.append("</tr>");
        }
        return sb.append("</table>").toString();
    }

    @SuppressWarnings("unchecked")
    private static void sort(List<Object[]> rows, int sortBy, int order)
    {
        // A sortBy outside 1 to 6 sorts by name. The unchecked cast works because each column
        // holds one type: String for the name, Integer for the count and Long for the times.
        final int c = (sortBy >= 1 && sortBy <= 6) ? sortBy - 1 : 0;
        Comparator<Object[]> cmp = (a, b) -> ((Comparable<Object>) a[c]).compareTo(b[c]);
        // Order 0 sorts ascending; any other value sorts descending.
        rows.sort(order == 0 ? cmp : cmp.reversed());
    }

    /** A table with a title row and headers that call the page's sort function with column and order. */
    private static StringBuilder startTable(String title, String[] headers, String sortFunction, int sortBy,
        int order)
    {
        StringBuilder sb = new StringBuilder("<table border=0 cellspacing=1 cellpadding=2 width='100%'>");
        sb.append("<tr><td colspan=").append(headers.length).append("><b>").append(StringUtils.escapeForHTML(title))
            .append("</b></td></tr><tr>");
        for (int c = 0; c < headers.length; c++)
        {
            // The header of the column already sorted ascending asks for descending (1); every
            // other header asks for ascending (0). For example, with sortBy 3 and order 0, header
            // 3 links (3, 1) and the others link (c, 0).
            int next = (c + 1 == sortBy && order == 0) ? 1 : 0;
            sb.append("<th><a href='javascript:").append(sortFunction).append("(").append(c + 1).append(", ")
                .append(next).append(")'>").append(StringUtils.escapeForHTML(headers[c])).append("</a></th>");
        }
        return sb.append("</tr>");
    }

    private static String msg(AustinContext ctx, int id)
    {
        return ctx.getMessage(id).toString();
    }
}
