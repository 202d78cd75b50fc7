package com.ibm.ccd.console.common;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.interfaces.IConsole;

import common.context.AustinContext;
import common.jspTools.TableBean;
import common.menu.Tools;
import common.util.StringUtils;

/**
 * What the consoles share: the page's context, request, writer and menu id, the title of the page,
 * the end of the table's form and the reload form that brings the console back as shown.
 */
public abstract class AbstractConsole implements IConsole
{
    protected final AustinContext ctx;
    protected final HttpServletRequest request;
    protected final JspWriter out;
    protected final int subMenu;

    protected AbstractConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        this.ctx = ctx;
        this.request = request;
        this.out = out;
        this.subMenu = subMenu;
    }

    public String getTitle()
    {
        return ctx.getPageTitle(subMenu);
    }

    public void startTableForm() throws Exception
    {
        startTableForm(false);
    }

    /** Opens a form of the name that posts to the page. */
    public void startTableForm(String formName) throws IOException
    {
        out.println("<form method=post name=" + formName + " action='" + Tools.getURL(ctx, subMenu) + "'>");
    }

    public void endTableForm() throws IOException
    {
        out.println("</form>");
    }

    public void displayReloadForm() throws IOException
    {
        out.println(TableBean.displayForm(ctx, request, subMenu));
    }

    public void startReloadForm() throws IOException
    {
        out.println("<form method=post name=reload_form action='" + Tools.getURL(ctx, subMenu) + "'>" + getBackLinkParameters());
    }

    public void endReloadForm() throws IOException
    {
        out.println("</form>");
    }

    /** The state of the console's table: its sort and page. */
    protected static final String[] TABLE_STATE = {"table_sort_column", "table_sort_order", "table_start_at_row", "table_page_size"};

    /** Hidden fields of the request's parameters of the names that were posted (what brings the console back as it is). */
    protected String hiddenParameters(String... names)
    {
        StringBuilder sb = new StringBuilder();
        for (String name : names)
        {
            String value = request.getParameter(name);
            if (value != null)
            {
                sb.append("<input type=hidden name=").append(name).append(" value=\"")
                  .append(StringUtils.escapeForHTML(value)).append("\">");
            }
        }
        return sb.toString();
    }
}
