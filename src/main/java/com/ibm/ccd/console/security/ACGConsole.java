/*
 * Lists the company's access control groups in a sortable table, showing for each group a
 * comma-joined list of the descriptions of its object types and a list of its roles. display
 * fetches the groups once and stores their count in totalRows, so a later getTotalRows needs no
 * query; getTotalRows queries on its own only when display has not run yet. Each row costs two
 * extra lookups, one for the object types and one for the roles, so the work grows with the number
 * of groups.
 */
package com.ibm.ccd.console.security;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;

import common.context.AustinContext;
import common.db.QueryExec;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenSecOgtObgObjectType;
import common.gendb.GenSecOgtObgObjectTypeTable;
import common.jspTools.TableBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectTypeInfo;
import common.util.StringUtils;

/**
 * The access control group console (page access_control_group_console): the company's access
 * control groups with their descriptions, the object types they hold rights on and the roles that
 * have rights in them. A group's name opens it (the page's submitObgForm, to
 * edit_access_control_group).
 */
public class ACGConsole extends AbstractConsole
{
    private static final String FORM = "acg_console_form";

    /**
     * -1 means "not counted yet"; display or getTotalRows replaces it with a count of zero or
     * more.
     */
    private int totalRows = -1;

    public ACGConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        super(ctx, request, out, subMenu);
    }

    private GenSecObgObjectGroup[] getGroups() throws SQLException
    {
        return GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId());
    }

    public String getTitle()
    {
        return ctx.getMessage(ResourceList.ACG_INFO_ACCESS_CONTROL_GROUP_CONSOLE).toString();
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + " onsubmit='return true'>");
    }

    public void display() throws Exception
    {
        GenSecObgObjectGroup[] groups = getGroups();
        totalRows = groups.length;
        String[] headers = { ctx.getMessage(ResourceList.ACG_INFO_NAME).toString(), ctx.getMessage(ResourceList.ACG_INFO_DESCRIPTION).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_ROLE).toString() };
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        // Only the name and description columns sort; the type and role cells are joined text
        // built per row.
        table.setSortColumns(new boolean[] { true, true, false, false });
        // With no check box column, column 0 is the group name, so the table sorts by name by
        // default.
        table.setDefaultSortColumn(0);
        for (GenSecObgObjectGroup obg : groups)
        {
            StringBuilder types = new StringBuilder();
            for (GenSecOgtObgObjectType ogt : GenSecOgtObgObjectTypeTable.getByObg(ctx, obg.getId()))
            {
                // A comma goes in only once the builder holds text: types A and B give "A, B", and
                // a single type gives "A". Each description is HTML-escaped.
                types.append(types.length() == 0 ? "" : ", ").append(StringUtils.escapeForHTML(ObjectTypeInfo.getObjectType(ogt.getObjectTypeId()).getDesc()));
            }
            StringBuilder roles = new StringBuilder();
            for (String[] row : QueryExec.getOrmByObgId(ctx, obg.getId(), ctx.getCompanyId()))
            {
                // The second column of each result row fills the Role cell, escaped and joined the
                // same way as the types.
                roles.append(roles.length() == 0 ? "" : ", ").append(StringUtils.escapeForHTML(row[1]));
            }
            // The group id is passed as a quoted string to submitObgForm. A null description shows
            // as an empty cell.
            table.addRow(new String[] {
                "<a href='#' onclick='submitObgForm(\"edit_obg\", \"" + obg.getId() + "\"); return false'>" + StringUtils.escapeForHTML(obg.getName()) + "</a>",
                StringUtils.escapeForHTML(StringUtils.checkString(obg.getDescription(), "")), types.toString(), roles.toString() });
        }
        out.println(table.displayTable());
    }

    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                totalRows = getGroups().length;
            }
            catch (SQLException e)
            {
                // A failing query counts as zero rows instead of throwing out of the getter.
                totalRows = 0;
            }
        }
        return totalRows;
    }

    public String getBackLinkParameters()
    {
        // No hidden fields: the console reads no request parameters of its own.
        return "";
    }

    public void startReloadForm() throws IOException
    {
        // The reload form is named reload_form, not FORM, so it is a separate form from the
        // table's.
        out.println("<form method=post name=reload_form action='" + Tools.getURL(ctx, subMenu) + "'>");
    }

}
