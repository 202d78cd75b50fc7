package com.ibm.ccd.scheduler.common;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;
import common.enum_.gen.ScheduleStatusEnum;
import common.error.AustinException;
import common.gendb.GenSchSccCompletedschedules;
import common.gendb.GenSchSccCompletedschedulesTable;
import common.gendb.GenSchSchSchedule;
import common.gendb.GenSchSchScheduleTable;
import common.gendb.GenSchScjJob;
import common.gendb.GenSchScjJobTable;

/**
 * One run of a schedule as the scheduler recorded it: when it started and ended, how it ended
 * (completed, error, or stopped by the system), its return value, progress and debug log.
 */
public class ScheduleStatus extends GenSchSccCompletedschedules
{
    public static final ScheduleStatus[] EMPTY_ARRAY = new ScheduleStatus[0];

    private transient AustinContext ctx;

    ScheduleStatus(AustinContext ctx, GenSchSccCompletedschedules row)
    {
        super(row);
        this.ctx = ctx;
    }

    private static ScheduleStatus of(AustinContext ctx, GenSchSccCompletedschedules row)
    {
        return (row == null) ? null : new ScheduleStatus(ctx, row);
    }

    /** The run of the schedule with the index, or null. */
    public static ScheduleStatus getByIdIndex(AustinContext ctx, int scheduleId, int index) throws AustinException
    {
        try
        {
            GenSchSccCompletedschedules row = GenSchSccCompletedschedulesTable.getByIndex(ctx, index);
            return (row == null || row.getScheduleId() != scheduleId) ? null : of(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The run with the index, or null. */
    public static ScheduleStatus getByIndex(AustinContext ctx, int index) throws AustinException
    {
        try
        {
            return of(ctx, GenSchSccCompletedschedulesTable.getByIndex(ctx, index));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The latest finished run of the schedule, or null. */
    public static ScheduleStatus getLastRunByScheduleId(AustinContext ctx, int scheduleId) throws AustinException
    {
        try
        {
            return lastFinished(ctx, GenSchSccCompletedschedulesTable.getByScheduleId(ctx, scheduleId));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The latest finished run of the job, or null. */
    public static ScheduleStatus getLastRunByJobId(AustinContext ctx, int jobId) throws AustinException
    {
        try
        {
            return lastFinished(ctx, GenSchSccCompletedschedulesTable.getByJobId(ctx, jobId));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private static ScheduleStatus lastFinished(AustinContext ctx, GenSchSccCompletedschedules[] rows)
    {
        for (GenSchSccCompletedschedules row : rows)
        {
            ScheduleStatus run = new ScheduleStatus(ctx, row);
            if (run.getStatusEnum() != ScheduleStatusEnum.RUNNING_ENUM)
            {
                return run;
            }
        }
        return null;
    }

    /**
     * The runs of the company's jobs started between the dates, the latest first: of one user
     * (-1 for all) and with one status (null for all).
     */
    public static ScheduleStatus[] getScheduleStatus(AustinContext ctx, int userId, int companyId,
        ScheduleStatusEnum status, Date from, Date to) throws AustinException
    {
        try
        {
            GenSchSccCompletedschedules[] rows = GenSchSccCompletedschedulesTable.search(ctx, userId, companyId,
                (status == null) ? null : status.db, from, to);
            ScheduleStatus[] runs = new ScheduleStatus[rows.length];
            for (int i = 0; i < rows.length; i++)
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

    public ScheduleStatusEnum getStatusEnum()
    {
        return (ScheduleStatusEnum) ExecutableCache.fromDb(ScheduleStatusEnum.class, scc_status);
    }

    /** The description of the run's job, or "" when the job is gone. */
    public String getJobDescription()
    {
        try
        {
            GenSchScjJob job = GenSchScjJobTable.getById(ctx, scc_job_id);
            return (job == null) ? "" : job.getDescription();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The description of the run's schedule, or "" when the schedule is gone. */
    public String getScheduleDescription()
    {
        try
        {
            GenSchSchSchedule schedule = GenSchSchScheduleTable.getById(ctx, scc_schedule_id);
            return (schedule == null) ? "" : schedule.getDescription();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
