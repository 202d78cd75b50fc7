package com.ibm.ccd.scheduler.common;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;
import common.enum_.gen.ScheduleTypeEnum;
import common.error.AustinException;
import common.gendb.GenSchSccCompletedschedules;
import common.gendb.GenSchSccCompletedschedulesTable;
import common.gendb.GenSchSchSchedule;
import common.gendb.GenSchSchScheduleTable;

/**
 * A schedule of a job: its type says when it runs (an immediate schedule runs once, as soon as
 * the scheduler sees it; a one-time schedule once, at its start time). The scheduler runs the enabled schedules whose next running time has
 * come; a schedule that has run is disabled until it is enabled again.
 */
public class Schedule extends GenSchSchSchedule
{
    private transient AustinContext ctx;

    /** A new schedule of the job with the id (-1 for the job it is added to), made by the context's user. */
    public Schedule(AustinContext ctx, int jobId, String description, ScheduleTypeEnum type)
    {
        this.ctx = ctx;
        sch_job_id = jobId;
        sch_description = description;
        sch_type = type.db;
        sch_enabled = "E";
        sch_user_id = ctx.getSecurityContext().getUserId();
        sch_company_id = ctx.getCompanyId();
    }

    Schedule(AustinContext ctx, GenSchSchSchedule row)
    {
        super(row);
        this.ctx = ctx;
    }

    /** The stored schedule; AustinException when there is none. */
    public static Schedule getById(AustinContext ctx, int scheduleId) throws AustinException
    {
        try
        {
            GenSchSchSchedule row = GenSchSchScheduleTable.getById(ctx, scheduleId);
            if (row == null)
            {
                throw new AustinException("No schedule " + scheduleId);
            }
            return new Schedule(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public ScheduleTypeEnum getSchTypeEnum()
    {
        return (ScheduleTypeEnum) ExecutableCache.fromDb(ScheduleTypeEnum.class, sch_type);
    }

    /** 'E' enables the schedule (from its next due time on), 'D' disables it. */
    public static void enableDisableSchedule(AustinContext ctx, int scheduleId, char enabled) throws AustinException
    {
        Schedule schedule = getById(ctx, scheduleId);
        Date next = schedule.getNextRunningTime();
        if (enabled == 'E')
        {
            // enabled again, a schedule runs at its start time, or now when that has passed
            Date now = new Date();
            if (next == null || next.before(now))
            {
                next = (schedule.getStartTime() != null && schedule.getStartTime().after(now)) ? schedule.getStartTime() : now;
            }
        }
        try
        {
            GenSchSchScheduleTable.setEnabled(ctx, scheduleId, enabled, next);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public void delete() throws AustinException
    {
        try
        {
            GenSchSchScheduleTable.delete(ctx, sch_schedule_id);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The runs of the schedule, the latest first; only the latest with lastOnly. */
    public ScheduleStatus[] getStatus(boolean lastOnly) throws AustinException
    {
        try
        {
            GenSchSccCompletedschedules[] rows = GenSchSccCompletedschedulesTable.getByScheduleId(ctx, sch_schedule_id);
            ScheduleStatus[] runs = new ScheduleStatus[(lastOnly && rows.length > 0) ? 1 : rows.length];
            for (int i = 0; i < runs.length; i++)
            {
                runs[i] = new ScheduleStatus(ctx, rows[i]);
            }
            return runs;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** When the schedule runs, in words: its type and its start time. */
    public String explainSchedule()
    {
        ScheduleTypeEnum type = getSchTypeEnum();
        StringBuilder sb = new StringBuilder((type == null) ? String.valueOf(sch_type) : type.toString(ctx));
        if (sch_start_time != null)
        {
            sb.append(", ").append(ctx.getDateContext().formatDateAsUserSpecified(sch_start_time, true));
        }
        return sb.toString();
    }

    /** Stores the schedule (a new one under a new id, due at its start time or now). */
    public void insertToDb() throws AustinException
    {
        try
        {
            if (sch_schedule_id == -1)
            {
                if (sch_start_time == null)
                {
                    sch_start_time = new Date();
                }
                if (sch_next_running_time == null && getEnabled() == 'E')
                {
                    sch_next_running_time = sch_start_time;
                }
                GenSchSchScheduleTable.insert(ctx, this);
                SchedulerService.getInstance().wakeUp();
            }
            else
            {
                // an enabled one-time schedule whose start was edited runs at the new start
                if (getEnabled() == 'E' && getSchTypeEnum() == ScheduleTypeEnum.ONE_TIME_ENUM && sch_start_time != null)
                {
                    sch_next_running_time = sch_start_time;
                }
                GenSchSchScheduleTable.update(ctx, this);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    void setJob(Job job)
    {
        sch_job_id = job.getJobId();
        if (sch_user_id == -1)
        {
            sch_user_id = job.getUserId();
            sch_company_id = job.getCompanyId();
        }
    }

    /**
     * The time after the given one at which the schedule runs again: none, as every schedule type
     * there is (immediate, one time) runs once.
     */
    Date nextRunningTime(Date after)
    {
        return null;
    }
}
