/*
 * Holds one schedule row in memory: the ids of the schedule, its job, company and user, plus a
 * description, a type, an enabled flag, and the start and next running times.
 * GenSchSchScheduleTable reads and writes these protected fields directly from the same package.
 * Its insert stores the new id here, and its update writes the other fields back.
 */
package common.gendb;

import java.io.Serializable;
import java.util.Date;

/** A row of tsch_sch_schedule: when a job runs, and whether the schedule is enabled. */
public class GenSchSchSchedule implements Serializable
{
    /**
     * Starts at -1 until GenSchSchScheduleTable.insert stores a new id from sequence seq_sch_sch
     * here.
     */
    protected int sch_schedule_id = -1;
    protected int sch_job_id = -1;
    protected int sch_company_id;
    protected int sch_user_id;
    protected String sch_description;
    protected String sch_type;
    /**
     * A new row starts enabled. Only the first character is read by getEnabled.
     */
    protected String sch_enabled = "E";
    protected Date sch_start_time;
    protected Date sch_next_running_time;

    protected GenSchSchSchedule()
    {
    }

    /** A copy of another row. */
    protected GenSchSchSchedule(GenSchSchSchedule row)
    {
        // Copies the fields by assignment, so both rows share the same Date objects.
        sch_schedule_id = row.sch_schedule_id;
        sch_job_id = row.sch_job_id;
        sch_company_id = row.sch_company_id;
        sch_user_id = row.sch_user_id;
        sch_description = row.sch_description;
        sch_type = row.sch_type;
        sch_enabled = row.sch_enabled;
        sch_start_time = row.sch_start_time;
        sch_next_running_time = row.sch_next_running_time;
    }

    public int getScheduleId()
    {
        return sch_schedule_id;
    }

    public int getJobId()
    {
        return sch_job_id;
    }

    public int getCompanyId()
    {
        return sch_company_id;
    }

    public int getUserId()
    {
        return sch_user_id;
    }

    public String getDescription()
    {
        return sch_description;
    }

    public void setDescription(String description)
    {
        sch_description = description;
    }

    /** 'E' when the schedule is enabled, 'D' when not. */
    public char getEnabled()
    {
        // A null or empty flag reads as 'D', so such a row counts as disabled. Otherwise the first
        // stored character is returned; for example, "E" gives 'E'.
        return (sch_enabled == null || sch_enabled.length() == 0) ? 'D' : sch_enabled.charAt(0);
    }

    public Date getStartTime()
    {
        return sch_start_time;
    }

    public Date getNextRunningTime()
    {
        return sch_next_running_time;
    }

    public void setType(String type)
    {
        sch_type = type;
    }

    public void setStartTime(Date startTime)
    {
        sch_start_time = startTime;
    }
}
