package common.jspTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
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
    private final String tableAttributes;
    /** Rows of { cells, cell attributes, or null for a header row }. */
    private final List<String[][]> rows = new ArrayList<String[][]>();

    private int type;
    private String msgIfEmpty;
    private boolean[] sortColumns;
    private boolean sort = true;
    private int sortColumn;
    private String sortOrder;
    private int pageSize;
    private int startAtRow;
    private String rightCell;

    public TableBean(HttpServletRequest request, AustinContext ctx, int subMenu, String title, int columns, String[] headers, String[] widths)
    {
        this(request, ctx, subMenu, title, columns, headers, widths, "");
    }

    /** widths are the columns' widths (or null); tableAttributes are added to the table tag. */
    public TableBean(HttpServletRequest request, AustinContext ctx, int subMenu, String title, int columns, String[] headers, String[] widths,
        String tableAttributes)
    {
        this.ctx = ctx;
        this.title = title;
        this.columns = columns;
        this.headers = headers;
        this.widths = widths;
        this.tableAttributes = tableAttributes;
        sortColumn = request == null ? -1 : StringUtils.checkInt(request.getParameter("table_sort_column"), -1);
        sortOrder = request == null ? "asc" : StringUtils.checkString(request.getParameter("table_sort_order"), "asc");
        startAtRow = request == null ? 0 : Math.max(0, StringUtils.checkInt(request.getParameter("table_start_at_row"), 0));
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void addRow(String[] cells)
    {
        addRow(cells, null);
    }

    /** A row whose cells get the given attributes (e.g. "colspan=2"). */
    public void addRow(String[] cells, String[] cellAttributes)
    {
        rows.add(new String[][] { cells, cellAttributes == null ? new String[0] : cellAttributes });
    }

    /** A header row among the rows. */
    public void addHeader(String[] cells)
    {
        rows.add(new String[][] { cells, null });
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

    /** Keeps the rows in the order they were added. */
    public void dontSort()
    {
        sort = false;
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
        List<String[][]> shown = new ArrayList<String[][]>(rows);
        boolean sortable = sort && type != TYPE_PROPERTIES && sortColumn >= 0 && sortColumn < columns && isSortable(sortColumn);
        if (sortable && !rows.stream().anyMatch(r -> r[1] == null))
        {
            Comparator<String[][]> c = Comparator.comparing((String[][] r) -> cell(r[0], sortColumn), TableBean::compareCells);
            shown.sort("desc".equals(sortOrder) ? c.reversed() : c);
        }
        int from = (pageSize > 0 && startAtRow < shown.size()) ? startAtRow : 0;
        int to = pageSize > 0 ? Math.min(shown.size(), from + pageSize) : shown.size();

        StringBuilder sb = new StringBuilder("<table border=0 cellspacing=1 cellpadding=3 bgcolor='#CCCCCC'")
            .append(StringUtils.isEmpty(tableAttributes) ? "" : " " + tableAttributes).append(">\n");
        if (!StringUtils.isEmpty(title) || rightCell != null)
        {
            sb.append("<tr bgcolor='#E6E6E6'><td colspan=").append(Math.max(columns, 1)).append("><table border=0 cellspacing=0 cellpadding=0 width='100%'><tr><td><b>")
                .append(StringUtils.checkString(title, "")).append("</b></td><td align=right>").append(StringUtils.checkString(rightCell, ""))
                .append("</td></tr></table></td></tr>\n");
        }
        if (headers != null && headers.length > 0 && type != TYPE_PROPERTIES)
        {
            sb.append("<tr bgcolor='#E6E6E6'>");
            for (int i = 0; i < headers.length; i++)
            {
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
        if (shown.isEmpty() && msgIfEmpty != null)
        {
            sb.append("<tr bgcolor='#FFFFFF'><td colspan=").append(Math.max(columns, 1)).append(">").append(msgIfEmpty).append("</td></tr>\n");
        }
        for (int r = from; r < to; r++)
        {
            String[][] row = shown.get(r);
            boolean header = row[1] == null;
            sb.append(header ? "<tr bgcolor='#E6E6E6'>" : "<tr bgcolor='#FFFFFF' valign=top>");
            for (int i = 0; row[0] != null && i < row[0].length; i++)
            {
                String attr = (!header && i < row[1].length && !StringUtils.isEmpty(row[1][i])) ? " " + row[1][i] : width(i);
                String content = StringUtils.checkString(row[0][i], "&nbsp;");
                if (header)
                {
                    sb.append("<th nowrap align=left").append(attr).append(">").append(content).append("</th>");
                }
                else
                {
                    sb.append("<td").append(attr).append(">").append(type == TYPE_PROPERTIES && i == 0 ? "<b>" + content + "</b>" : content).append("</td>");
                }
            }
            sb.append("</tr>\n");
        }
        if (pageSize > 0 && shown.size() > pageSize)
        {
            sb.append("<tr bgcolor='#E6E6E6'><td colspan=").append(Math.max(columns, 1)).append(" align=right>");
            if (from > 0)
            {
                sb.append("<a href='#' onclick='return tableBeanPage(").append(Math.max(0, from - pageSize)).append(")'>&lt;&lt;</a> ");
            }
            sb.append(from + 1).append(" - ").append(to).append(" / ").append(shown.size());
            if (to < shown.size())
            {
                sb.append(" <a href='#' onclick='return tableBeanPage(").append(to).append(")'>&gt;&gt;</a>");
            }
            sb.append("</td></tr>\n");
        }
        return sb.append("</table>\n").toString();
    }

    /**
     * The form that the tables' sort and page links post, back to the page; with keepParameters
     * the request's other parameters go along, so the page shows the same content again.
     */
    public static String displayForm(AustinContext ctx, HttpServletRequest request, int subMenu, boolean keepParameters)
    {
        StringBuilder sb = new StringBuilder("<form method=post name=").append(FORM_NAME).append(" action='").append(ctx.getPageURL(subMenu)).append("'>\n");
        if (keepParameters)
        {
            sb.append(displayFormElements(request));
        }
        else if (request != null && request.getParameter("sBackLink") != null)
        {
            sb.append("<input type=hidden name=sBackLink value=\"").append(StringUtils.escapeForHTML(request.getParameter("sBackLink"))).append("\">\n");
        }
        sb.append("<input type=hidden name=table_sort_column value=''>\n<input type=hidden name=table_sort_order value=''>\n")
            .append("<input type=hidden name=table_start_at_row value='0'>\n</form>\n")
            .append("<script language='JavaScript'>\n")
            .append("function tableBeanSort(column, order) { var f = document.").append(FORM_NAME)
            .append("; f.table_sort_column.value = column; f.table_sort_order.value = order; f.table_start_at_row.value = 0; f.submit(); return false; }\n")
            .append("function tableBeanPage(row) { var f = document.").append(FORM_NAME).append("; f.table_start_at_row.value = row; ")
            .append("if (f.table_sort_column.value == '') { f.table_sort_column.value = '").append(request == null ? "" : StringUtils.escapeForJS(StringUtils.checkString(request.getParameter("table_sort_column"), "")))
            .append("'; f.table_sort_order.value = '").append(request == null ? "" : StringUtils.escapeForJS(StringUtils.checkString(request.getParameter("table_sort_order"), "")))
            .append("'; } f.submit(); return false; }\n</script>\n");
        return sb.toString();
    }

    public static String displayForm(AustinContext ctx, HttpServletRequest request, int subMenu)
    {
        return displayForm(ctx, request, subMenu, true);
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
            if (name.startsWith("table_sort_") || name.equals("table_start_at_row"))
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
