/*
 * Renders the scheduler job console into a JSP page. The page calls startTableForm, display and
 * endTableForm to write the table inside job_console_form. It then writes the strings from
 * getButtons, getJS and getBackLinkParameters and calls displayReloadForm. display reads the
 * company's job rows, loads each Job by id and hands it to row, which builds the cells, so the
 * headers array and the array row returns must keep the same order and length. Every method works
 * from the context, request and writer given to the constructor.
 */
package com.ibm.ccd.console.job;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.ScheduleStatus;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSchScjJob;
import common.gendb.GenSchScjJobTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.ButtonList;
import common.util.StringUtils;
import common.web.webactions.gen.SchRunProgressForJobWA;

/**
 * The job console: the table of the company's scheduler jobs (only the user's own ones for a user
 * without the right to view the company's jobs), each with its executable, its maker, its
 * schedules, its last run and the buttons to its status, details, schedules and run progress.
 * The page writes the console's table into its form, then its buttons, scripts and reload form.
 */
public class JobConsole
{
    /**
     * Supplies the messages, images, maps, security context and company id used by every method.
     */
    private final AustinContext ctx;
    private final HttpServletRequest request;
    private final JspWriter out;
    /**
     * The page id given to Tools.getURL and TableBean, so the form posts back to the same page and
     * the table keeps its settings under that page.
     */
    private final int subMenu;

    public JobConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        this.ctx = ctx;
        this.request = request;
        this.out = out;
        this.subMenu = subMenu;
    }

    /** Opens the console's form, posting to its own page. */
    public void startTableForm() throws IOException
    {
        out.println("<form method=post name=job_console_form action='" + Tools.getURL(ctx, subMenu) + "'>");
    }

    public void endTableForm() throws IOException
    {
        out.println("</form>");
    }

    /** Writes the table of the jobs. */
    public void display() throws IOException
    {
        String[] headers = {
            ctx.getMessage(ResourceList.SCHEDULER_INFO_DESCRIPTION).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_TYPE).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_CREATED_BY).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_ASSOCIATED_SCHEDULES).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_STATUS).toString(),
            ctx.getMessage(ResourceList.CATALOG_INFO_ACTION).toString()};
        TableBean table = new TableBean(request, ctx, subMenu, ctx.getMessage(ResourceList.SCHEDULER_INFO_JOBS_SCHEDULE),
            headers.length, headers, null);
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_JOBS_WERE_FOUND).toString());
        // Fixed at 15 rows a page; the table's sort and start row come in with the request and are
        // echoed by getBackLinkParameters.
        table.setPageSize(15);
        try
        {
            // With the company-jobs right, -1 is passed in place of the user's own id. The cast
            // assumes the security context implements ISecurityAccessHandler.
            boolean allJobs = ((ISecurityAccessHandler) ctx.getSecurityContext())
                .hasAccess(ObjectActionInfo.Scheduler__view_company_jobs);
            int userId = allJobs ? -1 : ctx.getSecurityContext().getUserId();
            for (GenSchScjJob row : GenSchScjJobTable.getByCompany(ctx, ctx.getCompanyId(), userId))
            {
                // Each job is loaded again by id, so row can read its schedules, recurrence and
                // executable from the full Job.
                table.addRow(row(Job.getById(ctx, row.getJobId())));
            }
        }
        catch (SQLException | AustinException e)
        {
            // A failure ends the loop, but the table is still written below, after the error
            // message, with the rows added so far.
            try
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_PROCESSING_REQUEST).toString(), e));
            }
            catch (AustinException notShown)
            {
                // If showing the error with its exception fails, the message is shown alone.
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_PROCESSING_REQUEST).toString()));
            }
        }
        out.println(table.displayTable());
    }

    /**
     * Builds one row's cells in header order: description, executable, creator, schedule count,
     * status and actions.
     */
    private String[] row(Job job) throws AustinException
    {
        int id = job.getJobId();
        // The count is shown as a link that calls submit_view_schedules_form, from getJS, with the
        // job id.
        int schedules = job.getSchedules().length;
        String status = JobStatus.getHTMLforJob(ctx, id, ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS).toString(),
            JobStatus.getRunningByJobId(id));
        ScheduleStatus last = ScheduleStatus.getLastRunByJobId(ctx, id);
        // The last run is appended only when one exists and has a status: the status HTML is
        // followed by the status text and the completion time, formatted as the user chose.
        if (last != null && last.getStatusEnum() != null)
        {
            status += " " + last.getStatusEnum().toString(ctx) + " "
                + ctx.getDateContext().formatDateAsUserSpecified(last.getCompletionTime(), true);
        }
        ButtonList actions = new ButtonList();
        actions.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_JOBDETAILS),
            "onClick='submit_job_detail_form(\"" + id + "\"); return false'", true));
        actions.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_JOBRUNS),
            "onClick='submit_job_run_form(\"" + id + "\"); return false'", true));
        // Only jobs marked 'R' as recurring get the button that calls submit_update_schedule.
        if (job.getRecurring() == 'R')
        {
            actions.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                "onClick='submit_update_schedule(\"" + id + "\"); return false'", true, null));
        }
        // The run progress button is built by its web action from the job id; the other two ids
        // are given as -1.
        actions.addButton(new SchRunProgressForJobWA(ctx, id, -1, -1).getSubmit(true));
        // Text taken from the job is escaped for HTML; the other cells are markup built by
        // helpers.
        return new String[] {
            StringUtils.escapeForHTML(job.getDescription()),
            ExecutableCache.getDescription(job.getExecutableEnum(), ctx),
            UtilBean.displayUser(ctx, job.getUserId()),
            "<a href='' onClick='submit_view_schedules_form(\"" + id + "\"); return false;'>" + schedules + "</a>",
            status,
            actions.toString()};
    }

    /** The hidden fields that bring the console back as it is (its table's sort and page). */
    public String getBackLinkParameters()
    {
        StringBuilder sb = new StringBuilder();
        // Only the table's sort and paging parameters are kept. A missing one is skipped, so the
        // result is empty when the request has none of them.
        for (String name : new String[] {"table_sort_column", "table_sort_order", "table_start_at_row", "table_page_size"})
        {
            String value = request.getParameter(name);
            if (value != null)
            {
                // The value comes from the request, so it is escaped before it goes into the
                // quoted attribute.
                sb.append("<input type=hidden name=").append(name).append(" value=\"")
                  .append(StringUtils.escapeForHTML(value)).append("\">");
            }
        }
        return sb.toString();
    }

    /** The button to the schedule status page. */
    public ButtonList getButtons()
    {
        ButtonList buttons = new ButtonList();
        // The button submits the page's search_stat_form, not this console's form.
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS).toString(),
            "onClick='document.search_stat_form.submit(); return false'", true,
            ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS).toString()));
        return buttons;
    }

    /** The scripts that post a job to the page's schedule and new-schedule forms. */
    public String getJS()
    {
        // Each function sets job_id on a named form of the page and submits it, so those forms
        // must exist with a job_id field.
        return "<script language=\"JavaScript\">\n"
            + "function submit_view_schedules_form(job_id)\n{\n"
            + "    var f = document.view_schedules_form;\n    f.job_id.value = job_id;\n    f.submit();\n}\n"
            + "function submit_update_schedule(job_id)\n{\n"
            + "    var f = document.update_schedule_form;\n    f.job_id.value = job_id;\n    f.submit();\n}\n"
            + "</script>\n";
    }

    /** The form that reloads the console with another sort or page of its table. */
    public void displayReloadForm() throws IOException
    {
        // TableBean builds the reload form from the request and this page id.
        out.println(TableBean.displayForm(ctx, request, subMenu));
    }
}
