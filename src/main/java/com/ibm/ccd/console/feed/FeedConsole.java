/*
 * Renders the company's feed table after first acting on the posted doit parameter, so that the
 * table reflects any deletion just made. display reads every feed of the company once, keeps the
 * count in totalRows, and passes each feed to row. row looks up that feed's spec, catalog or
 * hierarchy, data source, job status and approval request, and returns six cells in header order.
 * delete wraps a single feed deletion in a transaction, and showDataSource prints a two-column
 * details table. getTotalRows reuses the stored count when display has run, and otherwise queries
 * the feeds itself.
 */
package com.ibm.ccd.console.feed;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.connectivity.common.Feed;
import com.ibm.ccd.console.common.AbstractConsole;
import com.ibm.ccd.scheduler.common.JobStatus;

import common.austinBeans.DataSourceBean;
import common.context.AustinContext;
import common.enum_.gen.DataSourceEnum;
import common.enum_.gen.DataSourceTypeEnum;
import common.enum_.gen.FeedTypeEnum;
import common.enum_.gen.RequestStatusEnum;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgDsoDataSource;
import common.gendb.GenCtgDsoDataSourceTable;
import common.gendb.GenCtgFeeFeed;
import common.gendb.GenCtgFeeFeedTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.MessageBundle;
import common.locale.ResourceList;
import common.per.modules.ApprovalModule;
import common.util.ButtonList;
import common.util.StringUtils;

/**
 * The import console (page feeds_main): the company's feeds, each with its type, its data source
 * (display_ds_details), file spec (submit_view_spec_form), catalog or hierarchy, spec map
 * (submit_ctg_file_spec_map_form), the file it fetched last, its approval request
 * (submit_request_detail_form) and job, and the buttons that fetch (go_fetch), load (go_load) and
 * delete it (delete_feed), the page's scripts. Before the table it answers the page's posts: a
 * delete_feed deletes the feed, a sel_data_source shows the data source's details.
 */
public class FeedConsole extends AbstractConsole
{
    /**
     * Row count set by display; -1 means not counted yet, which makes getTotalRows run its own
     * query.
     */
    private int totalRows = -1;

    public FeedConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        super(ctx, request, out, subMenu);
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        // The form posts back to this console's own menu URL, so a delete or data-source request
        // is handled by display on the next load; multipart adds the enctype that file uploads
        // need.
        out.println("<form method=post name=feeds_table_form action='" + common.menu.Tools.getURL(ctx, subMenu)
            + "'" + (multipart ? " enctype='multipart/form-data'" : "") + ">");
    }

    public void display() throws Exception
    {
        // A missing doit becomes the empty string, so neither branch runs and only the table is
        // drawn.
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        if ("delete_feed".equals(doit))
        {
            // A missing or non-numeric feed_id becomes -1 and is passed to delete unchanged; the
            // name is used only in the result message.
            delete(StringUtils.checkInt(request.getParameter("feed_id"), -1),
                StringUtils.checkString(request.getParameter("feed_name"), ""));
        }
        else if ("sel_data_source".equals(doit))
        {
            // The details table is written before the feed table, so it appears above it on the
            // page.
            showDataSource(StringUtils.checkInt(request.getParameter("ds_id"), -1));
        }
        // Read after any delete, so a feed deleted in this request no longer shows up.
        GenCtgFeeFeed[] feeds = GenCtgFeeFeedTable.getByCompany(ctx, ctx.getCompanyId());
        // Stored so that a later getTotalRows call needs no second query.
        totalRows = feeds.length;
        String[] headers = {ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(),
            ctx.getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE).toString(),
            ctx.getMessage(ResourceList.FILE_INFO_FILE).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_STATUS).toString(),
            ctx.getMessage(ResourceList.CATALOG_INFO_ACTION).toString()};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        // One flag per header, in order: name, type, data source and file can be sorted; status
        // and action cannot.
        table.setSortColumns(new boolean[] {true, true, true, true, false, false});
        table.setDefaultSortColumn(0);
        // With no feeds, this prompt to add a new feed is shown in place of rows.
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.CATALOG_INFO_ADD_NEW_FEED).toString());
        for (int i = 0; i < feeds.length; i++)
        {
            table.addRow(row(feeds[i]));
        }
        out.println(table.displayTable());
    }

    /**
     * The target cell chains the file spec link, then ' &gt; ' and either the catalog name or a
     * hierarchy link; -1 marks an absent id, and the catalog wins when both ids are set. For
     * example, spec 12 with catalog 7 gives a spec link, ' &gt; ', the catalog name, then '<br>'
     * and the file cell. Visible names are HTML-escaped, and names inside onClick strings are
     * JS-escaped.
     */
    private String[] row(GenCtgFeeFeed f) throws AustinException
    {
        String name = StringUtils.escapeForHTML(f.getName());
        FeedTypeEnum type = FeedTypeEnum.getEnumFromDbName(f.getType());
        StringBuffer target = new StringBuffer();
        if (f.getFileSpecId() != -1)
        {
            target.append("<a href='javascript:submit_view_spec_form(").append(f.getFileSpecId()).append(")'>")
                .append(StringUtils.escapeForHTML(StringUtils.checkString(ctx.getCatalogMgr().getSpecNameById(f.getFileSpecId()), "")))
                .append("</a>");
        }
        if (f.getCatalogId() != -1)
        {
            target.append(" &gt; ").append(StringUtils.escapeForHTML(StringUtils.checkString(
                ctx.getCatalogMgr().getCatalogNameById(f.getCatalogId()), "")));
        }
        else if (f.getCategoryTreeId() != -1)
        {
            target.append(" &gt; <a href='javascript:submit_ctr_edit_form(").append(f.getCategoryTreeId()).append(")'>")
                .append(StringUtils.escapeForHTML(StringUtils.checkString(
                    ctx.getCatalogMgr().getCategoryTreeNameById(f.getCategoryTreeId()), ""))).append("</a>");
        }
        // A feed whose data source is not found gets '-' instead of a details link.
        GenCtgDsoDataSource source = GenCtgDsoDataSourceTable.getById(ctx, f.getDataSourceId());
        String sourceCell = (source == null) ? "-" : "<a href='javascript:display_ds_details(" + source.getId() + ")'>"
            + StringUtils.escapeForHTML(source.getName()) + "</a>";
        // Only the last component of the stored document path is shown; an empty path shows '-'.
        String fileCell = StringUtils.isEmpty(f.getDocStorePath()) ? "-"
            : StringUtils.escapeForHTML(StringUtils.getNameFromPath(f.getDocStorePath()));

        String status = JobStatus.getHTMLforJob(ctx, f.getJobId(), ctx.getMessage(ResourceList.GENERAL_INFO_STATUS).toString(),
            JobStatus.getRunningByJobId(f.getJobId()));
        // This local variable shadows the request field for the rest of the method and holds the
        // approval request, which may be null.
        GenAppReqRequest request = GenAppReqRequestTable.getById(ctx, ctx.getCompanyId(), f.getRequestId());
        if (request != null)
        {
            MessageBundle.Image image = ApprovalModule.getStatusImage(ctx, RequestStatusEnum.getEnumFromDbName(request.getStatus()));
            // The request button is appended only when the approval module has an image for this
            // request status.
            if (image != null)
            {
                status += " " + UtilBean.getSubmitButtonJS(ctx, image,
                    "onClick='submit_request_detail_form(\"" + request.getId() + "\"); return false'", true, null);
            }
        }

        ButtonList actions = new ButtonList();
        String js = StringUtils.escapeForJS(f.getName());
        // The fetch button is added for every feed. It passes the feed id, JS-escaped name, data
        // source id and job id to go_fetch.
        actions.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW),
            ctx.getMessage(ResourceList.FILE_INFO_FILE).toString(), "onClick='go_fetch(" + f.getFeedId() + ", \"" + js + "\", "
            + f.getDataSourceId() + ", " + f.getJobId() + "); return false'", true, null));
        // The load button appears only when a document path exists. go_load receives that path,
        // the feed's params_doc_path attribute (empty when unset), the approval request id (-1
        // when there is none) and the job id.
        if (!StringUtils.isEmpty(f.getDocStorePath()))
        {
            actions.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_UPLOAD),
                "onClick='go_load(" + f.getFeedId() + ", \"" + StringUtils.escapeForJS(f.getDocStorePath()) + "\", \""
                + StringUtils.escapeForJS(StringUtils.checkString(Feed.getById(ctx, f.getFeedId()).getExtraAttribute("params_doc_path"), ""))
                + "\", " + ((request == null) ? -1 : request.getId()) + ", " + f.getJobId() + "); return false'", true));
        }
        actions.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
            "onClick='delete_feed(" + f.getFeedId() + ", \"" + js + "\"); return false'", true, null));
        // An unknown feed type gives an empty type cell instead of failing.
        return new String[] {name, (type == null) ? "" : type.toString(ctx), sourceCell, target + "<br>" + fileCell, status,
            actions.toString()};
    }

    /**
     * Commits and reports the name on success. On an AustinException it rolls back and shows an
     * error with the exception details; if building that message throws, it shows a plain message
     * instead.
     */
    private void delete(int feedId, String name) throws IOException
    {
        try
        {
            // The transaction starts before the delete, so a failed delete can be rolled back as a
            // whole.
            ctx.getDBContext().useTransaction();
            Feed.deleteById(ctx, feedId);
            ctx.getDBContext().commit();
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_SELECTED_CATALOG_DELETED).toString()
                + ": " + StringUtils.escapeForHTML(name)));
        }
        catch (AustinException e)
        {
            ctx.getDBContext().rollback();
            try
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString(), e));
            }
            catch (AustinException notShown)
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString()));
            }
        }
        finally
        {
            // Runs after both the commit path and the rollback path.
            ctx.getDBContext().cleanUp();
        }
    }

    /** The details of the data source, with the button that edits it. */
    private void showDataSource(int id) throws IOException
    {
        DataSourceBean source = new DataSourceBean(ctx, ctx.getCompanyId());
        try
        {
            // On a lookup failure only an error message is printed, and the details table is
            // skipped.
            source.getById(id);
        }
        catch (AustinException e)
        {
            out.println(UtilBean.showError(ctx, ctx.getMessage(
                ResourceList.DATASOURCE_INFO_ERROR_RETRIEVING_INFORMATION_ABOUT_THE_DATA_SOURCE).toString()));
            return;
        }
        DataSourceTypeEnum type = DataSourceTypeEnum.getEnumFromDbName(source.get(DataSourceEnum.SOURCE_TYPE_ENUM.db));
        TableBean table = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE).toString(),
            2, null, null);
        table.addRow(new String[] {ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString(),
            StringUtils.escapeForHTML(source.get(DataSourceEnum.SOURCE_NAME_ENUM.db))});
        table.addRow(new String[] {ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), (type == null) ? "" : type.toString(ctx)});
        // The document path is used first and the URL is the fallback; the row is left out when
        // the result is null.
        String detail = StringUtils.checkString(source.get(DataSourceBean.DOC_PATH), source.get(DataSourceBean.URL));
        if (detail != null)
        {
            table.addRow(new String[] {ctx.getMessage(ResourceList.DATASOURCE_INFO_PROVIDE_THE_DETAILS).toString(),
                StringUtils.escapeForHTML(detail)});
        }
        // The label cell is empty; the edit button passes the same id the details were loaded for.
        table.addRow(new String[] {"", UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON),
            "onClick='edit_data_source(" + id + "); return false'", true, null)});
        out.println(table.displayTable());
    }

    /**
     * Returns the count stored by display. If called before display, it queries the company's
     * feeds itself; a lookup failure counts as 0, and the result is kept either way.
     */
    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                totalRows = GenCtgFeeFeedTable.getByCompany(ctx, ctx.getCompanyId()).length;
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
}
