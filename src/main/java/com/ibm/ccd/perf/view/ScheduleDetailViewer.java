/*
 * Renders a scheduler run's progress as HTML for the performance pages. A run's progress detail is
 * text whose lines each hold elapsed milliseconds, done, total and a message, separated by tabs,
 * and points turns those lines into rows. The chart and table renderers take that text directly
 * for a run in progress, or fetch it by run index through finishedDetail for a finished run.
 * getRunProgressComparision lists the running runs, then the recorded runs of one job or one
 * schedule, summarising each with row; when the request names a run index, it appends that run's
 * progress table. Failed lookups become empty detail or an escaped message in the output, not
 * exceptions.
 */
package com.ibm.ccd.perf.view;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.RunningInfo;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;
import com.ibm.ccd.scheduler.common.ScheduleStatus;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;

import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.locale.ResourceList;
import common.util.Checks;
import common.util.StringUtils;

/**
 * Shows the detail of a scheduler run: its progress points (as a table or as a bar chart), its
 * debug log, and the comparison of the runs of a job or schedule. The detail of a run in progress
 * comes from its RunningInfoPlus; that of a finished run from its record, by run index.
 */
public class ScheduleDetailViewer
{
    /** The progress of a run in progress as a bar chart. */
    public static String getRunProgressInfoChart(AustinContext ctx, HttpServletRequest request, int subMenu, String detail)
    {
        StringBuilder sb = new StringBuilder("<table border=0 cellspacing=1 cellpadding=1 width='100%'>\n");
        for (String[] p : points(detail))
        {
            // Unparsable counts become 0, so such a point draws an empty bar rather than failing.
            int done = StringUtils.checkInt(p[1], 0);
            int total = StringUtils.checkInt(p[2], 0);
            // The percent is an integer, truncated and capped at 100, and a total of zero or less
            // gives 0. Example: done 30, total 120 gives 3000 / 120 = 25.
            int percent = (total <= 0) ? 0 : Math.min(100, done * 100 / total);
            // The bar is a nested table whose width is the percent, kept at least 1% so a point
            // with no progress still shows a sliver.
            sb.append("<tr><td nowrap width='10%'>").append(seconds(p[0])).append("</td><td width='70%'>")
              .append("<table border=0 cellspacing=0 cellpadding=0 width='").append(Math.max(percent, 1))
              .append("%'><tr><td bgcolor='#6699cc' height=10></td></tr></table></td><td nowrap>")
              .append(done).append(" / ").append(total).append(" (").append(percent).append("%) ")
              .append(StringUtils.escapeForHTML(p[3])).append("</td></tr>\n");
        }
        // A null or empty detail gives an empty table.
        return sb.append("</table>\n").toString();
    }

    /** The progress of the finished run with the index as a bar chart. */
    public static String getRunProgressInfoChart(AustinContext ctx, HttpServletRequest request, int subMenu, int index)
    {
        // An unknown index or a failed lookup gives empty detail, and so an empty chart.
        return getRunProgressInfoChart(ctx, request, subMenu, finishedDetail(ctx, index));
    }

    /** The progress points of a run in progress of the job's schedule as a table. */
    public static String getRunProgressInfo(AustinContext ctx, HttpServletRequest request, int subMenu, int jobId,
        int scheduleId, String detail)
    {
        // The Done and Total headers are fixed English text, while the other two are localized.
        String[] headers = {ctx.getMessage(ResourceList.PERFORMANCE_INFO_ELAPSED_TIME).toString(), "Done", "Total",
            ctx.getMessage(ResourceList.SCHEDULER_INFO_DESCRIPTION).toString()};
        TableBean table = new TableBean(request, ctx, subMenu,
            ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_TABLE).toString(), headers.length, headers, null);
        // Shown when points yields nothing, for example for null detail or for lines with fewer
        // than four fields.
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_INFO_AVAILABLE_FOR_THIS_JOB).toString());
        for (String[] p : points(detail))
        {
            // Elapsed time is converted to seconds, and the counts are shown as stored in the
            // detail.
            table.addRow(new String[] {seconds(p[0]), p[1], p[2], StringUtils.escapeForHTML(p[3])});
        }
        return table.displayTable();
    }

    /** The progress points of the finished run with the index as a table. */
    public static String getRunProgressInfo(AustinContext ctx, HttpServletRequest request, int subMenu, int jobId,
        int scheduleId, int index)
    {
        // Only the source of the detail text differs from the running-run form; jobId and
        // scheduleId pass through unchanged.
        return getRunProgressInfo(ctx, request, subMenu, jobId, scheduleId, finishedDetail(ctx, index));
    }

    /** The debug log of the finished run with the index, as preformatted text. */
    public static String getDebugLog(AustinContext ctx, int index)
    {
        String log = "";
        try
        {
            ScheduleStatus run = ScheduleStatus.getByIndex(ctx, index);
            // A missing run or a null log gives an empty block.
            log = (run == null) ? "" : StringUtils.checkString(run.getDebugLog(), "");
        }
        catch (AustinException e)
        {
            // A lookup failure shows the exception's message in place of the log, or "null" if it
            // has none.
            log = String.valueOf(e.getMessage());
        }
        return "<pre>" + StringUtils.escapeForHTML(log) + "</pre>";
    }

    /**
     * Compares the runs of a job (or, when doit names a schedule, of the schedule): how long each
     * took and how far it got. With a run index, the progress of that run follows.
     */
    public static String getRunProgressComparision(AustinContext ctx, HttpServletRequest request, int subMenu)
    {
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        int jobId = Checks.checkJobId(request.getParameter("job_id"));
        int scheduleId = Checks.checkScheduleId(request.getParameter("schedule_id"));
        int index = Checks.checkScheduleIndex(request.getParameter("schedule_index"));
        // Schedule scope needs both a doit starting with "schedule" and a valid schedule id;
        // otherwise runs are gathered by job.
        boolean bySchedule = doit.startsWith("schedule") && Checks.isScheduleIdValid(scheduleId);

        String[] headers = {ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_INFORMATION).toString(),
            ctx.getMessage(ResourceList.ITEM_INFO_START_TIME).toString(),
            ctx.getMessage(ResourceList.PERFORMANCE_INFO_DURATION).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_STATUS).toString(),
            ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_CHART).toString()};
        TableBean table = new TableBean(request, ctx, subMenu,
            ctx.getMessage(ResourceList.SCHEDULER_INFO_COMPARE_PROGRESS_FOR_RUNS).toString(), headers.length, headers, null);
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_RESULTS_FOUND).toString());
        // The output is built in this order: any error message, then the table, then the optional
        // progress table.
        StringBuilder sb = new StringBuilder();
        try
        {
            // Running runs come first. Their end time is the current time, so their duration is
            // how long they have run so far.
            RunningInfo[] running = bySchedule ? JobStatus.getRunningBySchId(scheduleId) : JobStatus.getRunningByJobId(jobId);
            if (running != null)
            {
                for (RunningInfo run : running)
                {
                    // The cast requires every entry JobStatus returns here to be a
                    // RunningInfoPlus, whose detail supplies the last progress point.
                    table.addRow(row(ctx, run.getScheduleId(), run.getIndex(), run.getStartTime(), new java.util.Date(),
                        ctx.getMessage(ResourceList.CONSOLE_INFO_RUNNING).toString(), ((RunningInfoPlus) run).getSchDetail()));
                }
            }
            // These are the finished runs of the scope. With neither a valid schedule id nor a
            // valid job id, only running runs appear.
            List<ScheduleStatus> runs = new ArrayList<ScheduleStatus>();
            if (bySchedule)
            {
                runs.addAll(java.util.Arrays.asList(Schedule.getById(ctx, scheduleId).getStatus(false)));
            }
            else if (Checks.isJobIdValid(jobId))
            {
                // In job scope, the records of each schedule of the job are added one schedule
                // after another.
                for (Schedule schedule : Job.getById(ctx, jobId).getSchedules())
                {
                    runs.addAll(java.util.Arrays.asList(schedule.getStatus(false)));
                }
            }
            for (ScheduleStatus run : runs)
            {
                // A null status enum shows as blank, and the last column comes from the stored
                // progress text.
                table.addRow(row(ctx, run.getScheduleId(), run.getIndex(), run.getStartTime(), run.getCompletionTime(),
                    (run.getStatusEnum() == null) ? "" : run.getStatusEnum().toString(ctx), run.getProgress()));
            }
        }
        catch (AustinException e)
        {
            // On a lookup failure, the rows added so far still show, below the message.
            sb.append(StringUtils.escapeForHTML(String.valueOf(e.getMessage()))).append("<br>");
        }
        sb.append(table.displayTable());
        if (Checks.isScheduleIndexValid(index))
        {
            RunningInfoPlus current = null;
            // A running run with this index is looked for among the job's running runs; with
            // several matches the last one wins.
            RunningInfo[] running = JobStatus.getRunningByJobId(jobId);
            for (int i = 0; running != null && i < running.length; i++)
            {
                if (running[i].getIndex() == index)
                {
                    current = (RunningInfoPlus) running[i];
                }
            }
            // A running run shows its live detail; otherwise the recorded progress is fetched by
            // index.
            sb.append("<p>").append((current != null)
                ? getRunProgressInfo(ctx, request, subMenu, jobId, scheduleId, current.getSchDetail())
                : getRunProgressInfo(ctx, request, subMenu, jobId, scheduleId, index));
        }
        return sb.toString();
    }

    /**
     * Builds one comparison row: a link that calls submitDetailForm with the schedule id and
     * index, the start time in the user's date format, the duration, the status, and the last
     * point's done / total.
     */
    private static String[] row(AustinContext ctx, int scheduleId, int index, java.util.Date start, java.util.Date end,
        String status, String detail)
    {
        List<String[]> points = points(detail);
        // Empty when the detail has no valid point; otherwise it reads, for example, "30 / 120".
        String last = points.isEmpty() ? "" : points.get(points.size() - 1)[1] + " / " + points.get(points.size() - 1)[2];
        // Whole seconds, floored at 0, and 0 when either time is missing.
        long s = (start == null || end == null) ? 0 : Math.max(0, (end.getTime() - start.getTime()) / 1000);
        // The duration is written as h:mm:ss: 3725 s gives 1:02:05. Hours do not wrap, so 90000 s
        // gives 25:00:00.
        return new String[] {
            "<a href='' onClick='submitDetailForm(\"" + scheduleId + "\", \"" + index + "\"); return false'>"
                + scheduleId + " (" + index + ")</a>",
            (start == null) ? "" : ctx.getDateContext().formatDateAsUserSpecified(start, true),
            String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60),
            status,
            last};
    }

    /**
     * Returns the stored progress text of the finished run with the index. A missing run or a
     * lookup failure gives "", which the renderers show as an empty chart or as the empty-table
     * message.
     */
    private static String finishedDetail(AustinContext ctx, int index)
    {
        try
        {
            ScheduleStatus run = ScheduleStatus.getByIndex(ctx, index);
            return (run == null) ? "" : run.getProgress();
        }
        catch (AustinException e)
        {
            return "";
        }
    }

    /** The progress points of a detail text: elapsed milliseconds, done, total, message. */
    private static List<String[]> points(String detail)
    {
        List<String[]> list = new ArrayList<String[]>();
        if (detail != null)
        {
            for (String line : detail.split("\n"))
            {
                // The limit of 4 keeps any tabs inside the message as part of it. Lines with fewer
                // than four fields, such as a trailing empty line, are skipped.
                String[] p = line.split("\t", 4);
                if (p.length == 4)
                {
                    list.add(p);
                }
            }
        }
        return list;
    }

    /**
     * Formats elapsed milliseconds as seconds with one decimal, using the default locale: "12500"
     * gives "12.5 s", and unparsable text counts as 0.
     */
    private static String seconds(String millis)
    {
        long ms = StringUtils.checkLong(millis, 0L);
        return String.format("%.1f s", ms / 1000.0);
    }
}
