package common.gendb;

import java.util.Date;

/**
 * A row of tsch_scc_completedschedules: one run of a schedule, numbered by its index, with its
 * times, status, return value, progress points and debug log.
 */
public class GenSchSccCompletedschedules
{
    protected int scc_index = -1;
    protected int scc_schedule_id;
    protected int scc_job_id;
    protected int scc_company_id;
    protected int scc_user_id;
    protected String scc_svc_name;
    protected Date scc_start_time;
    protected Date scc_completion_time;
    protected String scc_status;
    protected String scc_return_value;
    /** One progress point a line: milliseconds since the start, done, total, message (tab-separated). */
    protected String scc_progress;
    protected String scc_debug_log;

    protected GenSchSccCompletedschedules()
    {
    }

    /** A copy of another row. */
    protected GenSchSccCompletedschedules(GenSchSccCompletedschedules row)
    {
        scc_index = row.scc_index;
        scc_schedule_id = row.scc_schedule_id;
        scc_job_id = row.scc_job_id;
        scc_company_id = row.scc_company_id;
        scc_user_id = row.scc_user_id;
        scc_svc_name = row.scc_svc_name;
        scc_start_time = row.scc_start_time;
        scc_completion_time = row.scc_completion_time;
        scc_status = row.scc_status;
        scc_return_value = row.scc_return_value;
        scc_progress = row.scc_progress;
        scc_debug_log = row.scc_debug_log;
    }

    public int getIndex()
    {
        return scc_index;
    }

    public int getScheduleId()
    {
        return scc_schedule_id;
    }

    public int getJobId()
    {
        return scc_job_id;
    }

    public int getUserId()
    {
        return scc_user_id;
    }

    public Date getStartTime()
    {
        return scc_start_time;
    }

    public Date getCompletionTime()
    {
        return scc_completion_time;
    }

    public String getReturnValue()
    {
        return scc_return_value;
    }

    public String getProgress()
    {
        return scc_progress;
    }

    public String getDebugLog()
    {
        return scc_debug_log;
    }
}
