package com.ibm.ccd.scheduler.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.error.AustinException;
import common.gendb.GenSchSccCompletedschedules;
import common.gendb.GenSchSccCompletedschedulesTable;
import common.gendb.GenSchSchSchedule;
import common.gendb.GenSchSchScheduleTable;
import common.gendb.GenSchScjJob;
import common.gendb.GenSchScjJobTable;

/**
 * A job of the scheduler: an executable to run for a user, with its parameters and the schedules
 * that say when it runs. A new job is stored with its schedules by insertToDb; the scheduler
 * service then runs it when a schedule is due.
 */
public class Job extends GenSchScjJob
{
    private transient AustinContext ctx;
    private Map<String, String> params;
    private List<Schedule> schedules;

    /** A new job; 'R' as recurring for a job with repeating schedules, 'N' for one that runs once. */
    public Job(AustinContext ctx, ExecutableEnum executable, String description, int userId, int companyId,
        char recurring)
    {
        this.ctx = ctx;
        scj_executable = executable.db;
        scj_description = description;
        scj_user_id = userId;
        scj_company_id = companyId;
        scj_recurring = String.valueOf(recurring);
        params = new LinkedHashMap<String, String>();
        schedules = new ArrayList<Schedule>();
    }

    /** A new job whose parameters are the attributes' values. */
    public Job(AustinContext ctx, ExecutableEnum executable, String description, int userId, int companyId,
        common.util.common.Attributes attributes, char recurring)
    {
        this(ctx, executable, description, userId, companyId, recurring);
        params.putAll(attributes.getValues());
    }

    private Job(AustinContext ctx, GenSchScjJob row)
    {
        super(row);
        this.ctx = ctx;
    }

    /** The stored job; AustinException when there is none. */
    public static Job getById(AustinContext ctx, int jobId) throws AustinException
    {
        try
        {
            GenSchScjJob row = GenSchScjJobTable.getById(ctx, jobId);
            if (row == null)
            {
                throw new AustinException("No job " + jobId);
            }
            return new Job(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public ExecutableEnum getExecutableEnum()
    {
        return (ExecutableEnum) ExecutableCache.fromDb(ExecutableEnum.class, scj_executable);
    }

    /** The scheduler service the job may run on only, or null for any. */
    public String getRunOnSvc()
    {
        return scj_run_on_svc;
    }

    public void setRunOnSvc(String svc)
    {
        scj_run_on_svc = (svc == null || svc.trim().length() == 0) ? null : svc.trim();
    }

    // ------------------------------------------------------------------ parameters

    public void addParam(String name, String value)
    {
        getParamMap().put(name, value);
    }

    /** A parameter of the job, or null. */
    public String getParam(String name)
    {
        return getParamMap().get(name);
    }

    private Map<String, String> getParamMap()
    {
        if (params == null)
        {
            params = new LinkedHashMap<String, String>();
            try
            {
                for (String[] p : GenSchScjJobTable.getParams(ctx, scj_job_id))
                {
                    params.put(p[0], p[1]);
                }
            }
            catch (SQLException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    // ------------------------------------------------------------------ schedules

    /** Adds a schedule, stored with the job by insertToDb. */
    public void addSchedule(Schedule schedule)
    {
        getScheduleList().add(schedule);
    }

    public Schedule[] getSchedules() throws AustinException
    {
        return getScheduleList().toArray(new Schedule[0]);
    }

    private List<Schedule> getScheduleList()
    {
        if (schedules == null)
        {
            schedules = new ArrayList<Schedule>();
            try
            {
                for (GenSchSchSchedule row : GenSchSchScheduleTable.getByJobId(ctx, scj_job_id))
                {
                    schedules.add(new Schedule(ctx, row));
                }
            }
            catch (SQLException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return schedules;
    }

    /** Disables every enabled schedule of the job; returns how many it disabled. */
    public static int stopAllSchedules(AustinContext ctx, int jobId) throws AustinException
    {
        int count = 0;
        for (Schedule schedule : getById(ctx, jobId).getSchedules())
        {
            if (schedule.getEnabled() == 'E')
            {
                Schedule.enableDisableSchedule(ctx, schedule.getScheduleId(), 'D');
                count++;
            }
        }
        return count;
    }

    /**
     * A character for each day of the month (0-11, as in Calendar): '1' on a day on which the job
     * is scheduled to run or has run, '0' on the others.
     */
    public String getScheduledActivityString(int month, int year) throws AustinException
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        char[] days = new char[cal.getActualMaximum(Calendar.DAY_OF_MONTH)];
        Arrays.fill(days, '0');
        List<Date> dates = new ArrayList<Date>();
        for (Schedule schedule : getSchedules())
        {
            if (schedule.getEnabled() == 'E' && schedule.getNextRunningTime() != null)
            {
                dates.add(schedule.getNextRunningTime());
            }
        }
        try
        {
            for (GenSchSccCompletedschedules run : GenSchSccCompletedschedulesTable.getByJobId(ctx, scj_job_id))
            {
                dates.add(run.getStartTime());
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        for (Date date : dates)
        {
            if (date != null)
            {
                cal.setTime(date);
                if (cal.get(Calendar.MONTH) == month && cal.get(Calendar.YEAR) == year)
                {
                    days[cal.get(Calendar.DAY_OF_MONTH) - 1] = '1';
                }
            }
        }
        return new String(days);
    }

    // ------------------------------------------------------------------ storing

    /** Stores the job (a new one under a new id), its parameters and the schedules added to it. */
    public void insertToDb() throws AustinException
    {
        try
        {
            if (scj_job_id == -1)
            {
                GenSchScjJobTable.insert(ctx, this);
            }
            else
            {
                GenSchScjJobTable.update(ctx, this);
            }
            if (params != null)
            {
                String[][] pairs = new String[params.size()][];
                int i = 0;
                for (Map.Entry<String, String> e : params.entrySet())
                {
                    pairs[i++] = new String[] {e.getKey(), e.getValue()};
                }
                GenSchScjJobTable.setParams(ctx, scj_job_id, pairs);
            }
            if (schedules != null)
            {
                for (Schedule schedule : schedules)
                {
                    schedule.setJob(this);
                    schedule.insertToDb();
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
