package com.ibm.ccd.console.userDefinedLog;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;
import com.ibm.ccd.content.common.UserDefinedLog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.interfaces.INamed;

import common.context.AustinContext;
import common.enum_.gen.EntryTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgUleUserLogEntry;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.StringUtils;

/**
 * The entries of a user-defined log (page user_defined_logs_detail): date, the item (primary key)
 * or category (name) each is about, its text, and a button that deletes it through the page's
 * reload form (reload_table_form, doit=delete with log_entry_id).
 */
public class UDLConsole extends AbstractConsole
{
    private final UserDefinedLog log;
    private int totalRows = -1;

    public UDLConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu, UserDefinedLog log)
    {
        super(ctx, request, out, subMenu);
        this.log = log;
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        out.println("<form method=post name=table_bean_form action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + ">");
    }

    /** Writes the table of the log's entries, newest first. */
    public void display() throws Exception
    {
        GenCtgUleUserLogEntry[] entries = log.getLogEntries();
        totalRows = entries.length;
        String[] headers = {ctx.getMessage(ResourceList.CATEGORY_INFO_DATE).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
            ctx.getMessage(ResourceList.CATALOG_INFO_LOG).toString(), ""};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.CATALOG_INFO_NO_ENTRY_FOUND_IN_THIS_LOG).toString());
        for (int i = 0; i < entries.length; i++)
        {
            GenCtgUleUserLogEntry e = entries[i];
            table.addRow(new String[] {
                ctx.getDateContext().formatDateAsUserSpecified(e.getDate(), true),
                StringUtils.escapeForHTML(entryName(e)),
                StringUtils.escapeForHTML(e.getLog()),
                UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                    "onclick=\"submitDeleteLogEntry('" + e.getId() + "'); return false\"", true, null)});
        }
        out.println(table.displayTable());
    }

    /** The primary key of the item or the name of the category the entry is about ("" where it is gone). */
    private String entryName(GenCtgUleUserLogEntry e)
    {
        try
        {
            if (EntryTypeEnum.CATEGORY_ENUM.db.equals(e.getEntryType()))
            {
                Object category = ctx.getCatalogMgr().getCategoryTreeById(e.getContainerId()).getCategory(e.getEntryId());
                return (category == null) ? "" : ((INamed) category).getName();
            }
            IItem item = ctx.getCatalogMgr().getCatalogById(e.getContainerId()).getItemById(e.getEntryId());
            return (item == null) ? "" : item.getPrimaryKey();
        }
        catch (AustinException | RuntimeException ex)
        {
            return "";
        }
    }

    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                totalRows = log.getLogEntries().length;
            }
            catch (AustinException e)
            {
                totalRows = 0;
            }
        }
        return totalRows;
    }

    /** The reload form of the page (reload_table_form) with its doit field; the page adds the log's fields. */
    public void startReloadForm() throws IOException
    {
        out.println("<form method=post name=reload_table_form action='" + Tools.getURL(ctx, subMenu) + "'>"
            + "<input type=hidden name=doit>" + getBackLinkParameters());
    }

    /** The table's sort and page, which bring the console back as shown. */
    public String getBackLinkParameters()
    {
        return hiddenParameters(TABLE_STATE);
    }
}
