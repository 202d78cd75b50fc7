package com.ibm.ccd.console.attrCollection;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;
import com.ibm.ccd.element.common.AttrGroup;

import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.Configuration;
import common.util.MultipartRequest;
import common.util.StringUtils;
import common.web.webactions.gen.EditAttributeGroupWA;

/**
 * The attribute collection console (page attribute_group_console): the company's attribute
 * collections, each with a check box (del_grp_ids), its name opening it to edit, its type and
 * description. The table's form (table_bean_form) posts to the console's page; with doit=del the
 * console deletes the checked collections before it shows the table.
 */
public class AttrCollectionConsole extends AbstractConsole
{
    private static final String FORM = "table_bean_form";

    private int totalRows = -1;

    /** The page's form is multipart (startTableForm(true)): its fields are read from the parts. */
    public AttrCollectionConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) throws IOException
    {
        super(ctx, StringUtils.checkString(request.getContentType(), "").startsWith("multipart/")
            ? new MultipartRequest(request, ctx, Configuration.getValue("tmp_dir"), true) : request, out, subMenu);
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + ">");
        out.println("<input type=hidden name=doit value=''>");
    }

    /** Deletes the checked collections when asked (doit=del), then writes the table of the collections. */
    public void display() throws Exception
    {
        if ("del".equals(request.getParameter("doit")))
        {
            delete(request.getParameterValues("del_grp_ids"));
        }
        AttrGroup[] groups = AttrGroup.getAll(ctx, null);
        totalRows = groups.length;
        String[] headers = {UtilBean.getAllCheckBox("", "del_grp_ids"), ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_DESCRIPTION).toString()};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        for (int i = 0; i < groups.length; i++)
        {
            AttrGroup g = groups[i];
            table.addRow(new String[] {
                "<input type=checkbox name=del_grp_ids value='" + g.getId() + "'>",
                new EditAttributeGroupWA(ctx, g.getId()).getSubmit(StringUtils.escapeForHTML(g.getName())),
                g.getType().toString(ctx),
                StringUtils.escapeForHTML(g.getDescription())});
        }
        out.println(table.displayTable());
    }

    /** Deletes the collections of the ids, each in its own transaction, and shows what became of each. */
    private void delete(String[] ids) throws IOException
    {
        for (int i = 0; ids != null && i < ids.length; i++)
        {
            String message;
            try
            {
                ctx.getDBContext().useTransaction();
                AttrGroup.delete(ctx, Integer.parseInt(ids[i]));
                ctx.getDBContext().commit();
                message = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_DELETED_ATTRIBUTE_COLLECTION).toString();
            }
            catch (AustinException | NumberFormatException e)
            {
                ctx.getDBContext().rollback();
                message = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_FAILED_DELETE_ATTRIBUTE_COLLECTION).toString();
            }
            out.println(UtilBean.showResult(ctx, message));
        }
    }

    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                totalRows = AttrGroup.getAll(ctx, null).length;
            }
            catch (AustinException e)
            {
                totalRows = 0;
            }
        }
        return totalRows;
    }

    /** The table's sort and page, which bring the console back as shown. */
    public String getBackLinkParameters()
    {
        return hiddenParameters(TABLE_STATE);
    }

}
