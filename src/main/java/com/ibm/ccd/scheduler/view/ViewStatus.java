/*
 * Turns the scheduler's runs into HTML rows of a TableBean. showRunningStatus handles the runs in
 * progress and showCompletedStatus the stored finished runs. Both build each row from the same
 * helpers (jobCell, scheduleCell, date, duration and runButtons), so the two kinds of row share
 * the same five columns. Texts taken from the runs are HTML-escaped before they go into the cells,
 * and dates follow the context's date settings.
 */
package com.ibm.ccd.scheduler.view;

import java.util.Date;

import com.ibm.ccd.scheduler.common.RunningInfo;
import com.ibm.ccd.scheduler.common.ScheduleStatus;

import common.context.AustinContext;
import common.enum_.gen.ScheduleStatusEnum;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * Adds the rows of the scheduler's runs to a status table of five columns: the job, the schedule,
 * the running time, the status and the return value with the buttons to the run's pages. The
 * buttons call the scripts of JobStatus.getJobForm.
 */
public class ViewStatus
{
    /**
     * Supplies the messages, images, date formatting and button markup that every row uses.
     */
    private final AustinContext ctx;

    public ViewStatus(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** A row for each run in progress, with its progress and a button that stops it. */
    public void showRunningStatus(TableBean table, RunningInfo[] runs)
    {
        if (runs == null)
        {
            return;
        }
        for (RunningInfo run : runs)
        {
            // Elapsed time runs from the start to now, so each time the page is shown again it
            // shows a longer time.
            StringBuilder time = new StringBuilder();
            time.append(ctx.getMessage(ResourceList.ITEM_INFO_START_TIME)).append(": ")
                .append(date(run.getStartTime())).append("<br>")
                .append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_ELAPSED_TIME)).append(": ")
                .append(duration(run.getStartTime(), new Date()));
            // The progress line appears only when the run has a total or a message; e.g. done 3,
            // total 0 with message "x" gives "3 / 0 x".
            if (run.getTotal() > 0 || run.getMessage() != null)
            {
                time.append("<br>").append(run.getDone()).append(" / ").append(run.getTotal());
                if (run.getMessage() != null)
                {
                    time.append(" ").append(StringUtils.escapeForHTML(run.getMessage()));
                }
            }
            // A run in progress passes -1 as the index to its page buttons, and the stop button
            // passes only the schedule id.
            String buttons = runButtons(run.getJobId(), run.getScheduleId(), -1)
                + UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_STOP),
                    "onClick='submit_schedule_stop(\"" + run.getScheduleId() + "\"); return false'", true);
            table.addRow(new String[] {
                jobCell(run.getJobId(), run.getJobDescription()),
                scheduleCell(run.getScheduleDescription(), run.getIndex()),
                time.toString(),
                ScheduleStatusEnum.RUNNING_ENUM.toString(ctx),
                buttons});
        }
    }

    /**
     * A row for each finished run; the runs the system ended only with showSystem. Runs still in
     * progress are left to showRunningStatus.
     */
    public void showCompletedStatus(TableBean table, ScheduleStatus[] runs, boolean showSystem)
    {
        if (runs == null)
        {
            return;
        }
        for (ScheduleStatus run : runs)
        {
            if (run == null)
            {
                continue;
            }
            ScheduleStatusEnum status = run.getStatusEnum();
            // Runs whose status maps to no enum still get a row, with an empty status cell.
            if (status == ScheduleStatusEnum.RUNNING_ENUM || (status == ScheduleStatusEnum.SYSTEM_ENUM && !showSystem))
            {
                continue;
            }
            String time = ctx.getMessage(ResourceList.ITEM_INFO_START_TIME) + ": " + date(run.getStartTime())
                + "<br>" + ctx.getMessage(ResourceList.ITEM_INFO_END_TIME) + ": " + date(run.getCompletionTime())
                + "<br>" + ctx.getMessage(ResourceList.PERFORMANCE_INFO_DURATION) + ": "
                + duration(run.getStartTime(), run.getCompletionTime());
            // A run with no return value shows an empty line above its buttons.
            String value = StringUtils.escapeForHTML(StringUtils.checkString(run.getReturnValue(), ""));
            table.addRow(new String[] {
                jobCell(run.getJobId(), run.getJobDescription()),
                scheduleCell(run.getScheduleDescription(), run.getIndex()),
                time,
                (status == null) ? "" : status.toString(ctx),
                value + "<br>" + runButtons(run.getJobId(), run.getScheduleId(), run.getIndex())});
        }
    }

    private String jobCell(int jobId, String description)
    {
        // The href is empty and onClick returns false, so the link only calls the page's script
        // with the job id.
        return "<a href='' onClick='submit_job_detail_form(\"" + jobId + "\"); return false'>"
            + StringUtils.escapeForHTML(StringUtils.checkString(description, "")) + "</a>";
    }

    private String scheduleCell(String description, int index)
    {
        return StringUtils.escapeForHTML(StringUtils.checkString(description, "")) + " (" + index + ")";
    }

    /** The buttons to the run's information, progress, performance and debug pages. */
    private String runButtons(int jobId, int scheduleId, int index)
    {
        // Holds the argument list and closes the onClick quote; e.g. job 7, schedule 12, index 3
        // gives onClick='submit_schedule_run_info("7", "12", "3"); return false;' for the first
        // button.
        String args = "(\"" + jobId + "\", \"" + scheduleId + "\", \"" + index + "\"); return false;'";
        return UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO),
                "onClick='submit_schedule_run_info" + args, true, null)
            + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG),
                "onClick='submit_schedule_run_progress_info" + args, true, null)
            + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF),
                "onClick='submit_schedule_run_perf_info" + args, true, null)
            + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG),
                "onClick='submit_schedule_run_debug_info" + args, true, null);
    }

    private String date(Date date)
    {
        // A missing date leaves the text after its label empty.
        return (date == null) ? "" : ctx.getDateContext().formatDateAsUserSpecified(date, true);
    }

    /** A time span as h:mm:ss. */
    static String duration(Date from, Date to)
    {
        if (from == null || to == null)
        {
            return "";
        }
        // A negative span (end before start) is clamped to zero, and hours are not wrapped at 24,
        // so 90000 s shows as 25:00:00.
        long s = Math.max(0, (to.getTime() - from.getTime()) / 1000);
        // E.g. 3725 s gives 3725/3600 = 1, (3725/60)%60 = 62%60 = 2 and 3725%60 = 5, so "1:02:05".
        return String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
