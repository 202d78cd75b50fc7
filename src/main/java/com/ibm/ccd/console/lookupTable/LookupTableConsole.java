package com.ibm.ccd.console.lookupTable;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;
import com.ibm.ccd.content.interfaces.ILookupTable;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.ButtonList;
import common.util.StringUtils;
import common.web.webactions.gen.BrowseLookupTableWA;
import common.web.webactions.gen.LookupTableDeleteWA;
import common.web.webactions.gen.ViewSpecWA;

/**
 * The lookup table console (page lkp_main): the company's lookup tables, each with a radio button
 * (radio_lkp_id) that the page's search and delete buttons read, its name leading to its rows (the
 * lookup table popup), its spec leading to the spec and its type. The table's form
 * (table_bean_form, with its doit field) posts to the page; a post of doit=delete with
 * lkp_table_id (LookupTableDeleteWA) deletes that lookup table before the table is shown.
 */
public class LookupTableConsole extends AbstractConsole
{
    /** The name of the form the table is in, which the page's scripts use. */
    public static final String FORM = "table_bean_form";

    private int totalRows = -1;

    public LookupTableConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        super(ctx, request, out, subMenu);
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + " onsubmit='return true'>");
        out.println("<input type=hidden name=doit value=''>");
    }

    /** Deletes the lookup table of a delete post, then writes the table of the lookup tables. */
    public void display() throws Exception
    {
        if (LookupTableDeleteWA.DOIT.equals(request.getParameter("doit")))
        {
            delete(StringUtils.checkInt(request.getParameter("lkp_table_id"), -1));
        }
        ILookupTable[] tables = ctx.getLkpMgr().getLookupTables();
        totalRows = tables.length;
        String[] headers = {"", ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
            ctx.getMessage(ResourceList.SELECTBEANS_INFO_SPEC).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), ""};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        table.setSortColumns(new boolean[] {false, true, true, true, false});
        table.setDefaultSortColumn(1);
        for (ILookupTable t : tables)
        {
            ISpec spec = t.getSpec();
            String specLink = (spec == null) ? "-"
                : new ViewSpecWA(ctx, spec.getId(), spec.getType()).getSubmit(StringUtils.escapeForHTML(spec.getName()));
            ButtonList actions = new ButtonList();
            actions.addButton(new BrowseLookupTableWA(ctx, t.getId(), t.getName()).getSubmit(true));
            table.addRow(new String[] {
                "<input type=radio name=radio_lkp_id value='" + t.getId() + "'>",
                new BrowseLookupTableWA(ctx, t.getId(), t.getName()).getSubmit(StringUtils.escapeForHTML(t.getName())),
                specLink,
                StringUtils.escapeForHTML(t.getType()),
                actions.toString()});
        }
        out.println(table.displayTable());
    }

    private void delete(int id) throws IOException
    {
        try
        {
            ILookupTable t = ctx.getLkpMgr().getById(id, 999999999);
            if (t != null && ctx.getLkpMgr().delete(id))
            {
                out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_SELECTED_CATALOG_DELETED).toString()
                    + ": " + StringUtils.escapeForHTML(t.getName())));
            }
            else
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE_NOT_FOUND,
                    new Object[] {String.valueOf(id)}).toString()));
            }
        }
        catch (AustinException e)
        {
            try
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString(), e));
            }
            catch (AustinException notShown)
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString()));
            }
        }
    }

    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                totalRows = ctx.getLkpMgr().getLookupTables().length;
            }
            catch (AustinException e)
            {
                totalRows = 0;
            }
        }
        return totalRows;
    }

    /** The hidden fields that bring the console back as it is (its table's sort and page). */
    public String getBackLinkParameters()
    {
        return hiddenParameters(TABLE_STATE);
    }

    public void startReloadForm() throws IOException
    {
        out.println("<form method=post name=" + TableBean.FORM_NAME + " action='" + Tools.getURL(ctx, subMenu) + "'>");
    }

    public void endReloadForm() throws IOException
    {
        out.println(TableBean.displayFormElements(request));
        out.println("</form>");
    }
}
