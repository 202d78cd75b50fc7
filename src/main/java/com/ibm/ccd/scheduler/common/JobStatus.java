package com.ibm.ccd.scheduler.common;

import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.selectBeans.BackLink;

/**
 * The runs in progress of the scheduler service (kept while they run), and the forms and buttons
 * by which pages lead to a job's status, details, runs and to a run's progress, performance and
 * debug pages.
 */
public class JobStatus
{
    private static final List<RunningInfoPlus> RUNNING = new ArrayList<RunningInfoPlus>();

    static synchronized void add(RunningInfoPlus run)
    {
        RUNNING.add(run);
    }

    static synchronized void remove(RunningInfoPlus run)
    {
        RUNNING.remove(run);
    }

    private static synchronized RunningInfoPlus[] find(int jobId, int scheduleId, int userId, int companyId)
    {
        List<RunningInfoPlus> found = new ArrayList<RunningInfoPlus>();
        for (RunningInfoPlus run : RUNNING)
        {
            if ((jobId == -1 || run.getJobId() == jobId) && (scheduleId == -1 || run.getScheduleId() == scheduleId)
                && (userId == -1 || run.getUserId() == userId) && (companyId == -1 || run.getCompanyId() == companyId))
            {
                found.add(run);
            }
        }
        return found.toArray(new RunningInfoPlus[0]);
    }

    private static RunningInfo[] orNull(RunningInfo[] runs)
    {
        return (runs.length == 0) ? null : runs;
    }

    /** The job's runs in progress, or null when it is not running. */
    public static RunningInfo[] getRunningByJobId(int jobId)
    {
        return orNull(find(jobId, -1, -1, -1));
    }

    /** The schedule's runs in progress, or null when it is not running. */
    public static RunningInfo[] getRunningBySchId(int scheduleId)
    {
        return orNull(find(-1, scheduleId, -1, -1));
    }

    /** The runs in progress of the company's jobs of the user (-1 for every user), or null. */
    public static RunningInfo[] getRunningByUserCmpId(int userId, int companyId)
    {
        return orNull(find(-1, -1, userId, companyId));
    }

    /** The job's run in progress with its detail, or null when it is not running. */
    public static RunningInfoPlus getRunningInfoPlusByJobId(int jobId)
    {
        RunningInfoPlus[] runs = find(jobId, -1, -1, -1);
        return (runs.length == 0) ? null : runs[0];
    }

    /**
     * A button that opens the status of the job (its runs in progress and its last run); the
     * title says what it shows. It needs the forms of getJobForm on the page.
     */
    public static String getHTMLforJob(AustinContext ctx, int jobId, String title, RunningInfo[] info)
    {
        String button = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW), title,
            "onClick='submit_job_status_form(\"" + jobId + "\"); return false'", true, null);
        if (info != null && info.length > 0)
        {
            button += " <b>" + ctx.getMessage(ResourceList.CONSOLE_INFO_RUNNING) + "</b>";
        }
        return button;
    }

    /**
     * The hidden forms, with the back link, and the scripts that open a job's status, details and
     * runs, a run's information, performance, debug and progress pages, and the stop of a run.
     */
    public static String getJobForm(AustinContext ctx, BackLink backLink)
    {
        String back = (backLink == null) ? "" : backLink.getIntoForm();
        StringBuilder sb = new StringBuilder();
        jobForm(sb, "jobstatus_status_form", Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP), back);
        jobForm(sb, "jobstatus_detail_form", Tools.getURL(ctx, ResourceList.PAGE_OBJ_JOB_DETAILS), back);
        jobForm(sb, "jobstatus_run_form", Tools.getURL(ctx, ResourceList.PAGE_OBJ_COMPLETE_STATUS), back);
        runForm(sb, "jobstatus_run_info_form", Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_INFO), back);
        runForm(sb, "jobstatus_run_perf_form", Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PERF_INFO), back);
        runForm(sb, "jobstatus_run_debug_form", Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_DEBUG_INFO), back);
        runForm(sb, "jobstatus_run_progress_form", Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_INFO), back);
        sb.append("<form method=post name=jobstatus_stop_form action='")
          .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_STOP)).append("'>\n")
          .append("<input type=hidden name=schedule_id value=''>\n").append(back).append("</form>\n");
        sb.append("<script language=\"JavaScript\">\n");
        jobScript(sb, "submit_job_status_form", "jobstatus_status_form");
        jobScript(sb, "submit_job_detail_form", "jobstatus_detail_form");
        jobScript(sb, "submit_job_run_form", "jobstatus_run_form");
        runScript(sb, "submit_schedule_run_info", "jobstatus_run_info_form");
        runScript(sb, "submit_schedule_run_perf_info", "jobstatus_run_perf_form");
        runScript(sb, "submit_schedule_run_debug_info", "jobstatus_run_debug_form");
        runScript(sb, "submit_schedule_run_progress_info", "jobstatus_run_progress_form");
        sb.append("function submit_schedule_stop(sch_id)\n{\n")
          .append("    var f = document.jobstatus_stop_form;\n    f.schedule_id.value = sch_id;\n    f.submit();\n}\n");
        sb.append("</script>\n");
        return sb.toString();
    }

    private static void jobForm(StringBuilder sb, String name, String url, String back)
    {
        sb.append("<form method=post name=").append(name).append(" action='").append(url).append("'>\n")
          .append("<input type=hidden name=job_id value=''>\n").append(back).append("</form>\n");
    }

    private static void runForm(StringBuilder sb, String name, String url, String back)
    {
        sb.append("<form method=post name=").append(name).append(" action='").append(url).append("'>\n")
          .append("<input type=hidden name=job_id value=''>\n")
          .append("<input type=hidden name=sch_id value=''>\n")
          .append("<input type=hidden name=sch_index value=''>\n").append(back).append("</form>\n");
    }

    private static void jobScript(StringBuilder sb, String function, String form)
    {
        sb.append("function ").append(function).append("(job_id)\n{\n")
          .append("    var f = document.").append(form).append(";\n")
          .append("    f.job_id.value = job_id;\n    f.submit();\n}\n");
    }

    private static void runScript(StringBuilder sb, String function, String form)
    {
        sb.append("function ").append(function).append("(job_id, sch_id, sch_index)\n{\n")
          .append("    var f = document.").append(form).append(";\n")
          .append("    f.job_id.value = job_id;\n    f.sch_id.value = sch_id;\n    f.sch_index.value = sch_index;\n")
          .append("    f.submit();\n}\n");
    }
}
