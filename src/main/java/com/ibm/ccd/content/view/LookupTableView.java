/*
 * Renders a lookup table as HTML for its popup, and applies row changes posted back from that
 * popup. Both public renderers resolve the table's catalog afresh and read cell values through
 * Item. They take the columns from the catalog's spec, with the primary key node placed first. The
 * rows view runs any posted change before it reads the rows, so the listing it builds already
 * shows that change. It then picks the sort column from the request or the session, turns each
 * item into string cells, sorts them, and lays them out in a TableBean inside one form. That
 * form's hidden fields are filled by the button and header scripts.
 */
package com.ibm.ccd.content.view;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ILookupTable;
import com.ibm.ccd.element.interfaces.IIdSource;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.StringUtils;

/**
 * The rows of a lookup table in its popup: the rows are the items of the catalog that the table is
 * under its id, one column per attribute of its spec, the key (the spec's primary key) first. The
 * key of a row hands it back to the field that opened the popup. Where the table may be changed,
 * the view adds a row (lkp_doit=add_row with lkp_new_ and the node id), changes one
 * (lkp_doit=save_row, lkp_row, lkp_val_ and the node id; lkp_edit opens the row to change) and
 * deletes one (lkp_doit=delete_row, lkp_row); the forms post to the popup with its table.
 */
public class LookupTableView
{
    /**
     * Gives every method its catalog manager, messages, session, security and database
     * transaction.
     */
    private final AustinContext ctx;
    private final ILookupTable table;

    public LookupTableView(AustinContext ctx, ILookupTable table)
    {
        this.ctx = ctx;
        this.table = table;
    }

    private ICatalog catalog() throws AustinException
    {
        // The catalog is fetched by the lookup table's own id, so the table and its catalog share
        // an id.
        return ctx.getCatalogMgr().getCatalogById(table.getId());
    }

    /** The attributes of the table's spec, the key first. */
    private List<INode> columns(ICatalog catalog)
    {
        List<INode> nodes = new ArrayList<INode>();
        ISpec spec = catalog.getSpec();
        if (spec == null)
        {
            return nodes;
        }
        // The key node goes first, so the rest of the class can treat index 0 as the key column;
        // where the spec has no key, index 0 is simply the first attribute.
        INode pk = spec.getPrimaryKeyNode();
        if (pk != null)
        {
            nodes.add(pk);
        }
        List ids = spec.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            // The ordered list holds node ids as text. Ids with no node, and the key itself, are
            // skipped, so the key appears once: with key 5 and order ["7","5","9"] the result is
            // [5, 7, 9].
            INode node = spec.getINode(Integer.parseInt((String) ids.get(i)));
            if (node != null && (pk == null || node.getId() != pk.getId()))
            {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** The table's current rows (items), of the ids only where ids are given. */
    private List<IItem> rows(ICatalog catalog, IIdSource ids) throws AustinException
    {
        // A null wanted set means no filter. Ids given as an empty array give an empty set, and so
        // no rows at all.
        Set<Integer> wanted = null;
        if (ids != null)
        {
            wanted = new HashSet<Integer>();
            int[] a = ids.getIds();
            for (int i = 0; i < a.length; i++)
            {
                wanted.add(Integer.valueOf(a[i]));
            }
        }
        List<IItem> rows = new ArrayList<IItem>();
        try
        {
            // Every item record of the catalog is read, in the order the records come back. Each
            // record is then loaded as an item, and records that load as null are dropped.
            GenCtgItmItem[] all = GenCtgItmItemTable.getByCatalog(ctx, catalog.getId());
            for (int i = 0; i < all.length; i++)
            {
                if (wanted == null || wanted.contains(Integer.valueOf(all[i].getId())))
                {
                    IItem item = catalog.getItemById(all[i].getId());
                    if (item != null)
                    {
                        rows.add(item);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return rows;
    }

    private static String value(IItem item, INode node) throws AustinException
    {
        // Items must be Item instances for this cast. A missing value becomes "", so the sorting
        // and HTML escaping that follow never see null.
        String v = ((Item) item).getAttributeValue(node.getId());
        return (v == null) ? "" : v;
    }

    /** The row of the key, or null. */
    private IItem rowOfKey(ICatalog catalog, String key) throws AustinException
    {
        // Loads every row and compares keys exactly, so case matters and the first match wins. The
        // key must not be null; both callers pass a non-null key.
        for (IItem item : rows(catalog, null))
        {
            if (key.equals(item.getPrimaryKey()))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * The look-up of one row by its key: a field for the key and, where a row has the key, its
     * values; where none has it, that the key is not found.
     */
    public String toHtml_KeyLookupTable(HttpServletRequest request, int subMenu, String key, String lookupError, boolean lookupNotFound)
        throws AustinException
    {
        ICatalog catalog = catalog();
        StringBuffer sb = new StringBuffer();
        // The form posts back to the same submenu with the table id, so the popup reopens on the
        // same table.
        sb.append("<form method=post name=lkp_key_form action='").append(Tools.getURL(ctx, subMenu)).append("'>");
        sb.append("<input type=hidden name=lkp_table_id value='").append(table.getId()).append("'>");
        sb.append(ctx.getMessage(ResourceList.LOOKUP_INFO_PRIMARY_KEY_FOR_LOOKUP_TABLE)).append(": ");
        sb.append("<input type=text class=form name=key size=30 value=\"").append(StringUtils.escapeForHTML(StringUtils.checkString(key, "")))
            .append("\"> <input type=submit class=form value='").append(StringUtils.escapeForHTML(ctx.getMessage(ResourceList.GENERAL_INFO_SEARCH).toString()))
            .append("'></form>");
        // With no key only the search form is returned.
        if (key != null && key.length() > 0)
        {
            IItem row = rowOfKey(catalog, key);
            if (row == null)
            {
                sb.append(UtilBean.showError(ctx, ctx.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE_NOT_FOUND, new Object[] {StringUtils.escapeForHTML(key)})));
            }
            else
            {
                List<INode> columns = columns(catalog);
                StringBuffer line = new StringBuffer();
                for (int i = 0; i < columns.size(); i++)
                {
                    // For a row with key A1 and name Apple, the line reads "code = A1, name =
                    // Apple" when the key column's path is code.
                    line.append(i == 0 ? "" : ", ").append(StringUtils.escapeForHTML(columns.get(i).getPath())).append(" = ")
                        .append(StringUtils.escapeForHTML(value(row, columns.get(i))));
                }
                sb.append(UtilBean.showResult(ctx, line.toString()));
            }
        }
        return sb.toString();
    }

    /** Carries out a change of the rows posted to the popup; the message to show, or null. */
    private String change(HttpServletRequest request, ICatalog catalog, List<INode> columns)
    {
        // Without an action or without columns, nothing is changed and no message is shown.
        String doit = StringUtils.checkString(request.getParameter("lkp_doit"), "");
        if (doit.length() == 0 || columns.isEmpty())
        {
            return null;
        }
        try
        {
            if (!catalog.isModifiable())
            {
                return UtilBean.showError(ctx, msg("LKP_ERROR_TABLE_NOT_MODIFIABLE", null));
            }
            // A missing or non-numeric lkp_row becomes -1 and is looked up like any other id.
            // Where no item comes back, the error names that id.
            int rowId = StringUtils.checkInt(request.getParameter("lkp_row"), -1);
            IItem row = null;
            if (!"add_row".equals(doit))
            {
                row = catalog.getItemById(rowId);
                if (row == null)
                {
                    return UtilBean.showError(ctx, msg("LKP_ERROR_NO_SUCH_ROW", new Object[] {Integer.toString(rowId)}));
                }
            }
            // The transaction starts only once the table and the row have been checked. Any
            // AustinException after this point is rolled back in the catch.
            ctx.getDBContext().useTransaction();
            if ("delete_row".equals(doit))
            {
                ((Item) row).delete();
                ctx.getDBContext().commit();
                return UtilBean.showResult(ctx, msg("LOOKUP_INFO_ROW_DELETED", new Object[] {StringUtils.escapeForHTML(row.getPrimaryKey())}));
            }
            // The prefixes match the field names the rows view renders. For example, saving with
            // key node 12 reads lkp_val_12, and adding reads lkp_new_12.
            String prefix = "add_row".equals(doit) ? "lkp_new_" : "lkp_val_";
            String key = StringUtils.checkString(request.getParameter(prefix + columns.get(0).getId()), "").trim();
            if (key.length() == 0)
            {
                return UtilBean.showError(ctx, msg("LKP_ERROR_KEY_REQUIRED", null));
            }
            IItem same = rowOfKey(catalog, key);
            // A key held by another row is refused, but a row may keep its own key. Saving row 40
            // with key A passes if row 40 holds A, and fails if row 41 holds it.
            if (same != null && (row == null || same.getId() != row.getId()))
            {
                return UtilBean.showError(ctx, msg("LKP_ERROR_KEY_EXISTS", new Object[] {StringUtils.escapeForHTML(key)}));
            }
            if (row == null)
            {
                row = catalog.newItem();
            }
            Item item = (Item) row;
            // The loop below also writes the key node's attribute, from the same trimmed parameter
            // that set the primary key.
            item.setPrimaryKey(key);
            for (INode node : columns)
            {
                item.setAttributeValue(node.getId(), StringUtils.checkString(request.getParameter(prefix + node.getId()), "").trim());
            }
            // The row is written and then committed, so the result message is produced only after
            // a successful commit.
            item.toDB();
            ctx.getDBContext().commit();
            return UtilBean.showResult(ctx, msg("add_row".equals(doit) ? "LOOKUP_INFO_ROW_ADDED" : "LOOKUP_INFO_ROW_SAVED", new Object[] {StringUtils.escapeForHTML(key)}));
        }
        catch (AustinException e)
        {
            // Only AustinException is rolled back and turned into a message; other exceptions
            // propagate.
            ctx.getDBContext().rollback();
            return UtilBean.showError(ctx, e.getMessage());
        }
    }

    private String msg(String name, Object[] args)
    {
        // Looks the message up by its resource name, and formats it with the arguments when some
        // are given.
        int id = ResourceList.getId(name);
        return (args == null) ? ctx.getMessage(id).toString() : ctx.getMessage(id, args);
    }

    /** A text field of the row's form. */
    private static String field(String name, String value)
    {
        // The value is HTML-escaped into the double-quoted attribute, while the name is used as
        // given. Callers pass an lkp_ prefix followed by a numeric node id.
        return "<input type=text class=form size=20 name='" + name + "' value=\"" + StringUtils.escapeForHTML(value) + "\">";
    }

    /** The script that posts the rows form with an action and a row. */
    private static String post(String doit, String row, String edit)
    {
        // Fills the hidden fields of lkp_rows_form and submits it. post("delete_row", "40", "")
        // asks to delete item 40, while post("", "", "40") changes nothing and only opens row 40
        // for editing.
        return "onclick=\"var f = document.lkp_rows_form; f.lkp_doit.value = '" + doit + "'; f.lkp_row.value = '" + row
            + "'; f.lkp_edit.value = '" + edit + "'; f.submit(); return false;\"";
    }

    /**
     * The table's rows (only those of the ids where ids are given, e.g. a search's results), sorted
     * by the column posted as lkp_sort (the key by default; remembered for the table in the session
     * with rememberSort); with the forms to add, change and delete rows unless readOnly. The key and
     * the two forms of a caller's own (shown, sort) are not needed here.
     */
    public String toHtml_rememberSort(HttpServletRequest request, int subMenu, boolean rememberSort, String key, boolean readOnly,
        String[] shownPaths, String sortPath, String lookupError, boolean lookupNotFound, IIdSource ids) throws AustinException
    {
        ICatalog catalog = catalog();
        final List<INode> columns = columns(catalog);
        StringBuffer sb = new StringBuffer();
        // change runs before the rows are read, so the table drawn below reflects an add, save or
        // delete.
        boolean editable = !readOnly && catalog.isModifiable();
        if (editable)
        {
            String message = change(request, catalog, columns);
            if (message != null)
            {
                sb.append(message);
            }
        }
        String sessionKey = "lkp_sort_" + table.getId();
        int sortNode = StringUtils.checkInt(request.getParameter("lkp_sort"), -1);
        // A posted sort wins over the one remembered in the session, which is used only with
        // rememberSort. Any sort in use is saved again under the per-table key.
        if (sortNode < 0 && rememberSort && ctx.getSessionContext().getFromSession(sessionKey) != null)
        {
            sortNode = ((Integer) ctx.getSessionContext().getFromSession(sessionKey)).intValue();
        }
        if (rememberSort && sortNode >= 0)
        {
            ctx.getSessionContext().saveIntoSession(sessionKey, Integer.valueOf(sortNode));
        }
        // Defaults to the key column. A sort id that matches no column also ends up on the key
        // column.
        INode sortBy = columns.isEmpty() ? null : columns.get(0);
        for (INode node : columns)
        {
            if (node.getId() == sortNode)
            {
                sortBy = node;
            }
        }
        List<IItem> rows = rows(catalog, ids);
        final INode by = sortBy;
        final List<String[]> sorted = new ArrayList<String[]>();
        for (IItem item : rows)
        {
            // cells[0] holds the item id, cells[1] the primary key read from the item, and the
            // rest hold attribute values. With columns [key, name] a row might be ["40", "A1",
            // "Apple"].
            String[] cells = new String[columns.size() + 1];
            cells[0] = Integer.toString(item.getId());
            for (int i = 0; i < columns.size(); i++)
            {
                cells[i + 1] = (i == 0) ? StringUtils.checkString(item.getPrimaryKey(), "") : value(item, columns.get(i));
            }
            sorted.add(cells);
        }
        // One is added because cells[0] holds the item id rather than a column.
        final int byIndex = (by == null) ? 1 : columns.indexOf(by) + 1;
        Collections.sort(sorted, new Comparator<String[]>()
        {
            public int compare(String[] a, String[] b)
            {
                // Compares plain text, so case matters and "10" sorts before "9". Collections.sort
                // is stable, so equal values keep the order of the rows.
                return a[byIndex].compareTo(b[byIndex]);
            }
        });

        // lkp_edit names the item id whose row is drawn as input fields.
        int editRow = StringUtils.checkInt(request.getParameter("lkp_edit"), -1);
        // When the table is editable, one more column holds the row buttons.
        String[] headers = new String[columns.size() + (editable ? 1 : 0)];
        for (int i = 0; i < columns.size(); i++)
        {
            // A header click sets only lkp_sort, with lkp_doit left empty, so the page redraws
            // sorted by that column without changing any row.
            headers[i] = "<a href='' onclick=\"var f = document.lkp_rows_form; f.lkp_sort.value = '" + columns.get(i).getId()
                + "'; f.submit(); return false;\">" + StringUtils.escapeForHTML(columns.get(i).getPath()) + "</a>";
        }
        if (editable)
        {
            headers[columns.size()] = "&nbsp;";
        }
        TableBean tb = new TableBean(null, ctx, subMenu, table.getName(), headers.length, headers, null, "");
        // Sorting has already been done above, so the TableBean must not reorder the rows.
        tb.dontSort();
        tb.setMsgIfEmpty(ctx.getMessage(ResourceList.SEARCH_INFO_NO_SEARCH_RESULTS_FOUND).toString());
        for (String[] cells : sorted)
        {
            String[] row = new String[headers.length];
            // Item ids are compared as text, since cells[0] holds the id as a string.
            boolean editing = editable && cells[0].equals(Integer.toString(editRow));
            for (int i = 0; i < columns.size(); i++)
            {
                if (editing)
                {
                    row[i] = field("lkp_val_" + columns.get(i).getId(), cells[i + 1]);
                }
                else if (i == 0)
                {
                    // The key is escaped for JavaScript and then for HTML, because it sits in a
                    // single-quoted script string inside a double-quoted attribute. returnToParent
                    // hands the key back to the field that opened the popup.
                    row[i] = "<a href='' onclick=\"returnToParent('" + StringUtils.escapeForHTML(StringUtils.escapeForJS(cells[1]))
                        + "'); return false;\">" + StringUtils.escapeForHTML(cells[1]) + "</a>";
                }
                else
                {
                    row[i] = StringUtils.escapeForHTML(cells[i + 1]);
                }
            }
            if (editable)
            {
                // The row being edited gets a commit button that posts save_row with its id. Every
                // other row gets edit and delete buttons.
                row[columns.size()] = editing
                    ? UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), post("save_row", cells[0], ""), true, null)
                    : UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), post("", "", cells[0]), true, null)
                        + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), post("delete_row", cells[0], ""), true, null);
            }
            tb.addRow(row);
        }
        // A last row of empty lkp_new_ fields with an add button, shown only when the table is
        // editable.
        if (editable)
        {
            String[] row = new String[headers.length];
            for (int i = 0; i < columns.size(); i++)
            {
                row[i] = field("lkp_new_" + columns.get(i).getId(), "");
            }
            row[columns.size()] = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), post("add_row", "", ""), true, null);
            tb.addRow(row);
        }
        sb.append("<form method=post name=lkp_rows_form action='").append(Tools.getURL(ctx, subMenu)).append("'>");
        sb.append("<input type=hidden name=lkp_table_id value='").append(table.getId()).append("'>");
        // These hidden fields start empty and are set by the scripts before submit. An ordinary
        // submit therefore changes nothing and keeps the default sort.
        sb.append("<input type=hidden name=lkp_doit value=''><input type=hidden name=lkp_row value=''>");
        sb.append("<input type=hidden name=lkp_edit value=''><input type=hidden name=lkp_sort value=''>");
        sb.append(tb.displayTable());
        sb.append("</form>");
        return sb.toString();
    }
}
