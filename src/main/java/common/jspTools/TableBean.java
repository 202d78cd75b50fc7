package common.jspTools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.enum_.gen.SortingOrderEnum;
import common.gendb.GenPerUcsUserConsoleSetting;
import common.gendb.GenPerUcsUserConsoleSettingTable;
import common.locale.ResourceList;
import common.db.IRowDataSource;
import common.error.AustinException;
import common.util.StringUtils;

/**
 * A table of a page: a title, column headers and rows of HTML cells, sortable by column and shown
 * a page of rows at a time. The sort and the first row come from the request parameters
 * table_sort_column, table_sort_order ("asc" or "desc") and table_start_at_row; the header links
 * post them through the form that displayForm writes.
 */
public class TableBean
{
    /** A table of label and value rows: no header row, the labels in bold. */
    public static final int TYPE_PROPERTIES = 1;

    public static final String FORM_NAME = "table_bean_sort_form";

    private final AustinContext ctx;
    private final String title;
    private final int columns;
    private final String[] headers;
    private final String[] widths;
    private String tableAttributes;
    private final List<Row> rows = new ArrayList<Row>();

    private int type;
    private String msgIfEmpty;
    private boolean[] sortColumns;
    private boolean sort = true;
    private int sortColumn;
    private String sortOrder;
    private int pageSize;
    private int startAtRow;
    private String rightCell;
    private boolean configurable;
    private boolean alwaysShowFirstHeader;
    /** The rows per page that the user chose on the table (table_page_size), or 0. */
    private final int requestedPageSize;
    /** Where the rows come from when they are not added one by one, or null. */
    private IRowDataSource dataSource;
    /** The page whose table this is: a configurable table keeps the user's settings under its id. */
    private final int subMenu;
    /** Whether the request named the sort column, which then wins over the user's settings. */
    private final boolean sortFromRequest;
    /** The columns the user hid on a configurable table, or null. */
    private boolean[] hidden;
    /** The rows per page the user set on a configurable table, or -1. */
    private int userPageSize = -1;
    /**
     * The search of the table's rows, from the request: whether to search (table_do_search), the
     * column (table_search_column), the function (table_search_function: contains, starts_with or
     * equals, ignoring case), its negation (table_negate_search_function) and the text
     * (table_search_string); and whether the search row is hidden (table_hide_search).
     */
    private boolean doSearch;
    private int searchColumn;
    private String searchFunction;
    private boolean negateSearchFunction;
    private String searchString;
    private boolean hideSearch;
    /** The first row of the page of a data source table (ds_table_start_at_row). */
    private int dsStartAtRow;

    /** A row: its cells, their attributes, and HTML around it (e.g. a form). */
    private static class Row
    {
        final String[] cells;
        final String[] attributes;
        final boolean header;
        final String before;
        final String after;

        Row(String[] cells, String[] attributes, boolean header, String before, String after)
        {
            // Copies: pages fill one array again for each row they add.
            this.cells = cells == null ? new String[0] : cells.clone();
            this.attributes = attributes == null ? new String[0] : attributes.clone();
            this.header = header;
            this.before = before == null ? "" : before;
            this.after = after == null ? "" : after;
        }
    }

    /** request: the page's request (sort and first row), or a writer or null where the page prints the table itself. */
    public TableBean(Object request, AustinContext ctx, int subMenu, Object title, int columns, String[] headers, String[] widths)
    {
        this((request instanceof HttpServletRequest) ? (HttpServletRequest) request : null, ctx, subMenu, title, columns, headers, widths, "");
    }

    /** widths are the columns' widths (or null); tableAttributes are added to the table tag. */
    public TableBean(HttpServletRequest request, AustinContext ctx, int subMenu, Object title, int columns, String[] headers, String[] widths,
        String tableAttributes)
    {
        this.ctx = ctx;
        this.title = title == null ? null : title.toString();
        this.columns = columns;
        // A copy: a page may fill the headers' array again as a row buffer.
        this.headers = headers == null ? null : headers.clone();
        this.widths = widths;
        this.tableAttributes = tableAttributes;
        sortColumn = request == null ? -1 : StringUtils.checkInt(request.getParameter("table_sort_column"), -1);
        sortOrder = request == null ? "asc" : StringUtils.checkString(request.getParameter("table_sort_order"), "asc");
        startAtRow = request == null ? 0 : Math.max(0, StringUtils.checkInt(request.getParameter("table_start_at_row"), 0));
        requestedPageSize = request == null ? -1 : StringUtils.checkInt(request.getParameter("table_page_size"), -1);
        this.subMenu = subMenu;
        sortFromRequest = sortColumn >= 0;
        doSearch = request != null && "true".equals(request.getParameter("table_do_search"));
        searchColumn = request == null ? 0 : StringUtils.checkInt(request.getParameter("table_search_column"), 0);
        searchFunction = request == null ? SEARCH_CONTAINS : StringUtils.checkString(request.getParameter("table_search_function"), SEARCH_CONTAINS);
        negateSearchFunction = request != null && "true".equals(request.getParameter("table_negate_search_function"));
        searchString = request == null ? "" : StringUtils.checkString(request.getParameter("table_search_string"), "");
        hideSearch = request != null && "true".equals(request.getParameter("table_hide_search"));
        dsStartAtRow = request == null ? 0 : Math.max(0, StringUtils.checkInt(request.getParameter("ds_table_start_at_row"), 0));
    }

    public static final String SEARCH_CONTAINS = "contains";
    public static final String SEARCH_STARTS_WITH = "starts_with";
    public static final String SEARCH_EQUALS = "equals";

    public boolean doSearch()
    {
        return doSearch;
    }

    public int getSearchColumn()
    {
        return searchColumn;
    }

    public String getSearchFunction()
    {
        return searchFunction;
    }

    public boolean isNegateSearchFunction()
    {
        return negateSearchFunction;
    }

    public String getSearchString()
    {
        return searchString;
    }

    public boolean isHideSearch()
    {
        return hideSearch;
    }

    public int getDsStartAtRow()
    {
        return dsStartAtRow;
    }

    /** Whether the row is kept by the table's search (every row when there is no search). */
    private boolean matchesSearch(Row row)
    {
        if (!doSearch || row.header || searchString.length() == 0)
        {
            return true;
        }
        String text = cell(row.cells, searchColumn).toLowerCase();
        String wanted = searchString.toLowerCase();
        boolean match = SEARCH_EQUALS.equals(searchFunction) ? text.equals(wanted)
            : SEARCH_STARTS_WITH.equals(searchFunction) ? text.startsWith(wanted) : text.contains(wanted);
        return match != negateSearchFunction;
    }

    /** The table's rows come from the data source, read when the table is shown. */
    public void setDataSource(IRowDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void addRow(String[] cells)
    {
        addRow(cells, (String[]) null);
    }

    /** A row whose cells get the given attributes (e.g. "colspan=2"). */
    public void addRow(String[] cells, String[] cellAttributes)
    {
        rows.add(new Row(cells, cellAttributes, false, null, null));
    }

    /** A row whose cells span the given numbers of columns. */
    public void addRow(String[] cells, int[] colSpans)
    {
        String[] attributes = new String[colSpans.length];
        for (int i = 0; i < colSpans.length; i++)
        {
            attributes[i] = colSpans[i] > 1 ? "colspan=" + colSpans[i] : "";
        }
        addRow(cells, attributes);
    }

    /** A row, or a header row, with HTML written before and after it (e.g. a form around it). */
    public void addRow(String[] cells, String[] cellAttributes, boolean header, String before, String after)
    {
        rows.add(new Row(cells, cellAttributes, header, before, after));
    }

    /**
     * A row, or a header row, with HTML before and after it, whose cells get the attributes and,
     * when titled, the title (shown on pointing at the row's cells); rowAttributes, if any, go
     * into each cell too.
     */
    public void addRow(String[] cells, String[] cellAttributes, String rowAttributes, boolean header, String before, String after,
        boolean titled, String title)
    {
        int n = (cells == null) ? 0 : cells.length;
        String[] attributes = new String[n];
        for (int i = 0; i < n; i++)
        {
            String a = (cellAttributes != null && i < cellAttributes.length && cellAttributes[i] != null) ? cellAttributes[i] : "";
            if (rowAttributes != null)
            {
                a = a + " " + rowAttributes;
            }
            if (titled && title != null)
            {
                a = a + " title=\"" + common.util.StringUtils.escapeForHTML(title) + "\"";
            }
            attributes[i] = a.trim();
        }
        addRow(cells, attributes, header, before, after);
    }

    /**
     * A row of cells that may be form controls (written as their HTML), inside a form of the
     * form's name, so that the controls' handles find them; the controls join the form.
     */
    public void addRow(Object[] cells, common.web.webobjects.Form form)
    {
        String[] html = new String[cells.length];
        for (int i = 0; i < cells.length; i++)
        {
            if (cells[i] instanceof common.web.webobjects.controls.InputCtrl)
            {
                form.addCtrl((common.web.webobjects.controls.InputCtrl) cells[i]);
            }
            html[i] = (cells[i] == null) ? "" : cells[i].toString();
        }
        addRow(html, null, false, "<form method=post name=\"" + form.getName() + "\" onsubmit='return false'>", "</form>");
    }

    /** A header row among the rows. */
    public void addHeader(String[] cells)
    {
        addHeader(cells, null);
    }

    /** A header row whose cells get the given attributes. */
    public void addHeader(String[] cells, String[] cellAttributes)
    {
        rows.add(new Row(cells, cellAttributes, true, null, null));
    }

    public int getNumberOfRows()
    {
        return rows.size();
    }

    /** The text shown where the table has no rows. */
    public void setMsgIfEmpty(String msg)
    {
        msgIfEmpty = msg;
    }

    /** Which columns the user may sort by. */
    public void setSortColumns(boolean[] sortColumns)
    {
        this.sortColumns = sortColumns;
    }

    /** The column sorted by where the request names none. */
    public void setDefaultSortColumn(int column)
    {
        if (sortColumn < 0)
        {
            sortColumn = column;
        }
    }

    /** The column to sort by, whatever the request names. */
    public void setSortColumn(int column)
    {
        sortColumn = column;
    }

    /** Keeps the rows in the order they were added. */
    public void dontSort()
    {
        sort = false;
    }

    /** Starts the table; a table started not sortable keeps its rows in the order they were added. */
    public void startTable(boolean sortable)
    {
        sort = sortable;
    }

    /** Lets the user choose how many rows are shown at a time. */
    public void setConfigurable(boolean configurable)
    {
        this.configurable = configurable;
    }

    /** Repeats the first row, where it is a header row, at the top of every page of rows. */
    public void setAlwaysShowFirstHeader(boolean alwaysShowFirstHeader)
    {
        this.alwaysShowFirstHeader = alwaysShowFirstHeader;
    }

    /** Attributes added to the table tag (e.g. "width=100%"). */
    public void setOuterTableInfo(String attributes)
    {
        tableAttributes = StringUtils.checkString(tableAttributes, "") + " " + attributes;
    }

    public int getSortColumn()
    {
        return sortColumn;
    }

    public String getSortOrder()
    {
        return sortOrder;
    }

    /** The rows shown at a time; 0 shows all. */
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public int getTableStartAtRow()
    {
        return startAtRow;
    }

    /** HTML shown at the right of the title. */
    public void setRightCell(String rightCell)
    {
        this.rightCell = rightCell;
    }

    public String toString()
    {
        return displayTable();
    }

    /** The table as HTML. */
    public String displayTable()
    {
        if (configurable && hidden == null && ctx != null && headers != null)
        {
            applyUserSettings();
        }
        if (dataSource != null)
        {
            readDataSource();
        }
        List<Row> shown = new ArrayList<Row>();
        for (Row r : rows)
        {
            if (matchesSearch(r))
            {
                shown.add(r);
            }
        }
        Row firstHeader = (alwaysShowFirstHeader && !rows.isEmpty() && rows.get(0).header) ? shown.remove(0) : null;
        boolean sortable = sort && type != TYPE_PROPERTIES && sortColumn >= 0 && sortColumn < columns && isSortable(sortColumn);
        if (sortable && shown.stream().noneMatch(r -> r.header))
        {
            Comparator<Row> c = Comparator.comparing((Row r) -> cell(r.cells, sortColumn), TableBean::compareCells);
            shown.sort("desc".equals(sortOrder) ? c.reversed() : c);
        }
        int size = (configurable && requestedPageSize >= 0) ? requestedPageSize : (configurable && userPageSize > 0) ? userPageSize : pageSize;
        int from = (size > 0 && startAtRow < shown.size()) ? startAtRow : 0;
        int to = size > 0 ? Math.min(shown.size(), from + size) : shown.size();
        int span = Math.max(columns, 1);

        StringBuilder sb = new StringBuilder("<table border=0 cellspacing=1 cellpadding=3 bgcolor='#CCCCCC'")
            .append(StringUtils.isEmpty(tableAttributes) ? "" : " " + tableAttributes).append(">\n");
        if (!StringUtils.isEmpty(title) || rightCell != null)
        {
            sb.append("<tr bgcolor='#E6E6E6'><td colspan=").append(span).append("><table border=0 cellspacing=0 cellpadding=0 width='100%'><tr><td><b>")
                .append(StringUtils.checkString(title, "")).append("</b></td><td align=right>").append(StringUtils.checkString(rightCell, ""))
                .append("</td></tr></table></td></tr>\n");
        }
        if (headers != null && headers.length > 0 && type != TYPE_PROPERTIES)
        {
            sb.append("<tr bgcolor='#E6E6E6'>");
            for (int i = 0; i < headers.length; i++)
            {
                if (isHidden(i))
                {
                    continue;
                }
                String h = StringUtils.checkString(headers[i], "&nbsp;");
                if (sort && isSortable(i))
                {
                    String order = (i == sortColumn && "asc".equals(sortOrder)) ? "desc" : "asc";
                    h = "<a href='#' onclick=\"return tableBeanSort(" + i + ", '" + order + "')\">" + h + "</a>"
                        + (i == sortColumn ? ("desc".equals(sortOrder) ? " &darr;" : " &uarr;") : "");
                }
                sb.append("<th nowrap align=left").append(width(i)).append(">").append(h).append("</th>");
            }
            sb.append("</tr>\n");
        }
        if (firstHeader != null)
        {
            row(sb, firstHeader);
        }
        if (shown.isEmpty() && msgIfEmpty != null)
        {
            sb.append("<tr bgcolor='#FFFFFF'><td colspan=").append(span).append(">").append(msgIfEmpty).append("</td></tr>\n");
        }
        for (int r = from; r < to; r++)
        {
            row(sb, shown.get(r));
        }
        if ((size > 0 && shown.size() > size) || configurable)
        {
            sb.append("<tr bgcolor='#E6E6E6'><td colspan=").append(span).append(" align=right nowrap>");
            if (configurable)
            {
                sb.append("<select class=form onchange='return tableBeanPageSize(this.value)'>");
                for (int n : new int[] { 0, 10, 25, 50, 100 })
                {
                    sb.append("<option value=").append(n).append(n == size ? " selected>" : ">").append(n == 0 ? "*" : String.valueOf(n)).append("</option>");
                }
                sb.append("</select>&nbsp;").append(configureLink()).append("&nbsp;");
            }
            if (from > 0)
            {
                sb.append("<a href='#' onclick='return tableBeanPage(").append(Math.max(0, from - size)).append(")'>&lt;&lt;</a> ");
            }
            sb.append(shown.isEmpty() ? 0 : from + 1).append(" - ").append(to).append(" / ").append(shown.size());
            if (to < shown.size())
            {
                sb.append(" <a href='#' onclick='return tableBeanPage(").append(to).append(")'>&gt;&gt;</a>");
            }
            sb.append("</td></tr>\n");
        }
        return sb.append("</table>\n").toString();
    }

    /**
     * Reads the user's settings of this page's table (those the configure table page stores): the
     * hidden columns and the sort column by their header text, the sort order and the rows per page.
     */
    private void applyUserSettings()
    {
        hidden = new boolean[headers.length];
        try
        {
            GenPerUcsUserConsoleSetting ucs = GenPerUcsUserConsoleSettingTable.getUserConsoleSetting(ctx, ctx.getCompanyId(),
                ctx.getSecurityContext().getUserId(), ctx.getPageId(subMenu));
            Set<String> hide = new HashSet<String>();
            StringTokenizer st = new StringTokenizer(StringUtils.checkString(ucs.getHideColumns(), ""), "|");
            while (st.hasMoreTokens())
            {
                hide.add(st.nextToken());
            }
            String sortData = StringUtils.checkString(ucs.getSortData(), "");
            int bar = sortData.indexOf('|');
            String sortName = (bar < 0) ? sortData : sortData.substring(0, bar);
            for (int i = 0; i < headers.length; i++)
            {
                String name = headerName(i);
                hidden[i] = hide.contains(name);
                if (!sortFromRequest && name.length() > 0 && name.equals(sortName) && isSortable(i))
                {
                    sortColumn = i;
                    sortOrder = SortingOrderEnum.DESCENDING_ENUM.db.equals(sortData.substring(bar + 1)) ? "desc" : "asc";
                }
            }
            userPageSize = ucs.getPageSize();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The link that opens the configure table page for this table's columns. */
    private String configureLink()
    {
        StringBuilder names = new StringBuilder("\"");
        for (int i = 0; headers != null && i < headers.length; i++)
        {
            names.append(i == 0 ? "" : "|").append(headerName(i)).append(sort && isSortable(i) ? "*" : "");
        }
        String url = "/utils/configure_table.jsp?tableId=" + subMenu + "&sortable=" + sort + "&headers="
            + URLEncoder.encode(names.toString(), StandardCharsets.UTF_8);
        return "<script language='JavaScript'>if (typeof refresh == 'undefined') { var refresh = function() { document.location.reload(); }; }</script>"
            + "<a href='#' onclick=\"window.open('" + url + "', 'configure_table', 'width=500,height=600,scrollbars=yes,resizable=yes'); return false;\">"
            + ctx.getMessage(ResourceList.TABLE_INFO_CONFIGURE_TABLE) + "</a>";
    }

    /** A column's header as plain text: the name the user's settings know it by. */
    private String headerName(int column)
    {
        return cell(headers, column).replace("&nbsp;", "").replace('|', ' ').trim();
    }

    private boolean isHidden(int column)
    {
        return hidden != null && column < hidden.length && hidden[column];
    }

    /** Adds the data source's rows, sorted by the table's sort column, once. */
    private void readDataSource()
    {
        boolean sorted = sort && sortColumn >= 0 && sortColumn < columns && isSortable(sortColumn);
        try
        {
            List records = dataSource.getRows(ctx, 0, 0, sorted ? sortColumn : -1, !"desc".equals(sortOrder));
            for (Object record : records)
            {
                addRow((String[]) record);
            }
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
        dataSource = null;
    }

    private void row(StringBuilder sb, Row row)
    {
        sb.append(row.before).append(row.header ? "<tr bgcolor='#E6E6E6'>" : "<tr bgcolor='#FFFFFF' valign=top>");
        boolean full = headers != null && row.cells.length == headers.length;
        for (int i = 0; i < row.cells.length; i++)
        {
            if (full && isHidden(i))
            {
                continue;
            }
            String attr = (i < row.attributes.length && !StringUtils.isEmpty(row.attributes[i])) ? " " + row.attributes[i] : width(i);
            String content = StringUtils.checkString(row.cells[i], "&nbsp;");
            if (row.header)
            {
                sb.append("<th nowrap align=left").append(attr).append(">").append(content).append("</th>");
            }
            else
            {
                sb.append("<td").append(attr).append(">").append(type == TYPE_PROPERTIES && i == 0 ? "<b>" + content + "</b>" : content).append("</td>");
            }
        }
        sb.append("</tr>").append(row.after).append("\n");
    }

    /**
     * The form that the tables' sort and page links post, back to the page; with keepParameters
     * the request's other parameters go along, so the page shows the same content again.
     */
    public static String displayForm(AustinContext ctx, HttpServletRequest request, int subMenu, boolean keepParameters)
    {
        String fields = keepParameters ? displayFormElements(request)
            : (request != null && request.getParameter("sBackLink") != null)
                ? "<input type=hidden name=sBackLink value=\"" + StringUtils.escapeForHTML(request.getParameter("sBackLink")) + "\">\n" : "";
        return form(ctx, subMenu, fields, request);
    }

    public static String displayForm(AustinContext ctx, HttpServletRequest request, int subMenu)
    {
        return displayForm(ctx, request, subMenu, true);
    }

    /** The form with the given hidden fields, which carry the page's state. */
    public static String displayForm(AustinContext ctx, int subMenu, String hiddenFields)
    {
        return form(ctx, subMenu, StringUtils.checkString(hiddenFields, ""), null);
    }

    private static String form(AustinContext ctx, int subMenu, String fields, HttpServletRequest request)
    {
        String column = request == null ? "" : StringUtils.checkString(request.getParameter("table_sort_column"), "");
        String order = request == null ? "" : StringUtils.checkString(request.getParameter("table_sort_order"), "");
        String size = request == null ? "" : StringUtils.checkString(request.getParameter("table_page_size"), "");
        String f = "var f = document." + FORM_NAME + "; ";
        return "<form method=post name=" + FORM_NAME + " action='" + ctx.getPageURL(subMenu) + "'>\n" + fields
            + "<input type=hidden name=table_sort_column value='" + StringUtils.escapeForHTML(column) + "'>\n"
            + "<input type=hidden name=table_sort_order value='" + StringUtils.escapeForHTML(order) + "'>\n"
            + "<input type=hidden name=table_page_size value='" + StringUtils.escapeForHTML(size) + "'>\n"
            + "<input type=hidden name=table_start_at_row value='0'>\n</form>\n"
            + "<script language='JavaScript'>\n"
            + "function tableBeanSort(column, order) { " + f + "f.table_sort_column.value = column; f.table_sort_order.value = order; f.submit(); return false; }\n"
            + "function tableBeanPage(row) { " + f + "f.table_start_at_row.value = row; f.submit(); return false; }\n"
            + "function tableBeanPageSize(size) { " + f + "f.table_page_size.value = size; f.submit(); return false; }\n"
            + "</script>\n";
    }

    /** The request's parameters as hidden fields, except the tables' own. */
    public static String displayFormElements(HttpServletRequest request)
    {
        StringBuilder sb = new StringBuilder();
        if (request == null)
        {
            return "";
        }
        for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            if (name.startsWith("table_sort_") || name.equals("table_start_at_row") || name.equals("table_page_size"))
            {
                continue;
            }
            String[] values = request.getParameterValues(name);
            for (int i = 0; values != null && i < values.length; i++)
            {
                sb.append("<input type=hidden name=\"").append(StringUtils.escapeForHTML(name)).append("\" value=\"")
                    .append(StringUtils.escapeForHTML(values[i])).append("\">\n");
            }
        }
        return sb.toString();
    }

    private boolean isSortable(int column)
    {
        return sortColumns != null && column < sortColumns.length && sortColumns[column];
    }

    private String width(int column)
    {
        return (widths != null && column < widths.length && !StringUtils.isEmpty(widths[column])) ? " width=" + widths[column] : "";
    }

    private static String cell(String[] cells, int column)
    {
        return (cells == null || column >= cells.length || cells[column] == null) ? "" : cells[column].replaceAll("<[^>]*>", "").trim();
    }

    /** Numbers by value, other texts alphabetically, ignoring case. */
    private static int compareCells(String a, String b)
    {
        try
        {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        }
        catch (NumberFormatException e)
        {
            return a.compareToIgnoreCase(b);
        }
    }
}
