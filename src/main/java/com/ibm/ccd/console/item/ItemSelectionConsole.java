/*
 * Lists the company's visible selections, keeping only rows the user may list, after handling a
 * posted del_sel request. display takes raw string rows from one query: position 0 holds the
 * catalog id, 1 the type code, 2 the name, 3 the selection id, 4 the description, and 8 the object
 * group id used for permission checks. Position 5 is passed through to submitSelectionsForm.
 * typeOf maps the type code to a display type. delete runs before the query, so a removed
 * selection disappears at once.
 */
package com.ibm.ccd.console.item;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;

import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.SelectionTypeEnum;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.ButtonList;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The selection console (page selections_console): the company's selections that are not hidden,
 * each with its name (opening it to edit in the static or dynamic selection page, through the
 * page's submitSelectionsForm), its catalog, type and description, and buttons to preview its
 * items and to delete it. With doit=del_sel the console deletes the selection of selection_id
 * before it shows the table.
 */
public class ItemSelectionConsole extends AbstractConsole
{
    private static final String FORM = "table_bean_form";

    /**
     * -1 until display or getTotalRows sets it.
     */
    private int totalRows = -1;

    public ItemSelectionConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        super(ctx, request, out, subMenu);
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        // The form posts back to this console's own menu URL, so a delete request reaches display
        // on the next load.
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + ">");
    }

    /** Deletes the selection when asked (doit=del_sel), then writes the table of the selections. */
    public void display() throws Exception
    {
        if ("del_sel".equals(request.getParameter("doit")))
        {
            // The parsed id is validated again inside delete before anything is removed.
            delete(Checks.checkSelectionId(request.getParameter("selection_id")));
        }
        String[][] rows = selections();
        String[] headers = {ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_CATALOG).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_DESCRIPTION).toString(), ""};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        // Reset here and incremented only for rows the user may list, so the total matches the
        // rows shown, not the rows queried.
        totalRows = 0;
        for (int i = 0; i < rows.length; i++)
        {
            String[] r = rows[i];
            // Position 8 must hold a number, since parseInt throws otherwise and display stops.
            int objectGroupId = Integer.parseInt(r[8]);
            if (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.Selection__list, objectGroupId))
            {
                continue;
            }
            totalRows++;
            SelectionTypeEnum type = typeOf(r[1]);
            String name = StringUtils.escapeForHTML(r[2]);
            String js = StringUtils.escapeForJS(r[2]);
            ButtonList actions = new ButtonList();
            actions.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_PREVIEW_CURRENT_SELECTION),
                "onClick='catPreviewForm(\"" + r[3] + "\"); return false'", true));
            // The remove button is offered only with delete permission on the selection's object
            // group.
            if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Selection__delete, objectGroupId))
            {
                actions.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_REMOVE),
                    "onClick='submitSelectionDelete(\"" + r[3] + "\"); return false'", true));
            }
            // Inside the onClick attribute, the name is JS-escaped and then HTML-escaped; the
            // visible link text is only HTML-escaped.
            table.addRow(new String[] {
                "<a href='' onClick=\"submitSelectionsForm('edit', '" + r[1] + "', '" + r[3] + "', '" + StringUtils.escapeForHTML(js)
                    + "', '" + r[0] + "', '" + r[5] + "'); return false\">" + name + "</a>",
                StringUtils.escapeForHTML(ctx.getCatalogMgr().getCatalogNameById(Integer.parseInt(r[0]))),
                (type == null) ? StringUtils.escapeForHTML(r[1]) : type.toString(ctx),
                StringUtils.escapeForHTML(r[4]),
                actions.display()});
        }
        out.println(table.displayTable());
    }

    /** Deletes the stored selection of the id; an error is shown. */
    private void delete(int selectionId) throws IOException
    {
        // An invalid id is ignored silently, with no message and nothing deleted.
        if (!Checks.isSelectionIdValid(selectionId))
        {
            return;
        }
        try
        {
            ctx.getCatalogMgr().getSelection(ctx, selectionId).delete(false);
        }
        catch (AustinException e)
        {
            // Only the exception's message is shown; the table is still drawn afterwards.
            out.println(UtilBean.showError(ctx, e.getMessage()));
        }
    }

    /**
     * Matches the stored code against three known types in turn. Any other code, including null or
     * the visible-selection code, returns null.
     */
    private static SelectionTypeEnum typeOf(String db)
    {
        SelectionTypeEnum[] types = {SelectionTypeEnum.DYNAMICSELECTION_ENUM, SelectionTypeEnum.STATICSELECTION_ENUM,
            SelectionTypeEnum.ENTIRECATALOG_ENUM};
        for (int i = 0; i < types.length; i++)
        {
            if (types[i].db.equals(db))
            {
                return types[i];
            }
        }
        return null;
    }

    private String[][] selections() throws AustinException
    {
        // The visible-selection code is passed as the hidden filter, so only rows with that value
        // come back.
        return QueryExec.getSelectionsFullInfoByCompanyHiddenOrderByName(ctx, ctx.getCompanyId(), SelectionTypeEnum.VISIBLESELECTION_ENUM.db);
    }

    /**
     * Before display has run, this counts every row of the query without the permission filter, so
     * it can be larger than the count display later stores.
     */
    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                totalRows = selections().length;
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
