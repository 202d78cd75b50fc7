package com.ibm.ccd.scheduler.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleStatusEnum;
import common.error.AustinException;
import common.gendb.GenSchSccCompletedschedules;
import common.gendb.GenSchSccCompletedschedulesTable;
import common.gendb.GenSchSchSchedule;
import common.gendb.GenSchSchScheduleTable;
import common.logger.Logger;
import common.util.Configuration;
import common.util.StringUtils;

/**
 * The scheduler service: a thread of the program that looks for the enabled schedules whose next
 * running time has come, takes each (moving it on to its next time, or disabling a schedule that
 * runs once) and runs its job in one of its worker threads through the runner registered for the
 * job's executable (ExecutableCache), recording the run's status, progress, return value and
 * debug log. Its short name is "scheduler"; it has a status, and check, start and stop.
 */
public class SchedulerService
{
    public static final String SHORT_NAME = "scheduler";

    private static final SchedulerService INSTANCE = new SchedulerService();
    private static final Logger LOG = Logger.getLogger("scheduler");

    private final Object wake = new Object();
    private Thread poller;
    private volatile boolean running;
    private Thread[] workers;
    private RunningInfoPlus[] runs;

    public static SchedulerService getInstance()
    {
        return INSTANCE;
    }

    public String getShortName()
    {
        return SHORT_NAME;
    }

    /**
     * Starts the service's thread; the runs that a former stop of the program cut off are first
     * recorded as ended by the system.
     */
    public synchronized void start()
    {
        if (running)
        {
            return;
        }
        int threads = StringUtils.checkInt(Configuration.getValue("scheduler_threads", "4"), 4);
        workers = new Thread[Math.max(1, threads)];
        runs = new RunningInfoPlus[workers.length];
        endCutOffRuns();
        running = true;
        poller = new Thread(this::loop, SHORT_NAME);
        poller.setDaemon(true);
        poller.start();
    }

    /** Stops the service: no schedule is taken any more, and the runs in progress are asked to stop. */
    public void stop()
    {
        Thread t;
        synchronized (this)
        {
            if (!running)
            {
                return;
            }
            running = false;
            t = poller;
            for (int i = 0; i < workers.length; i++)
            {
                stopThread(i);
            }
        }
        wakeUp();
        try
        {
            t.join(5000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** True while the service's thread is alive. */
    public synchronized boolean check()
    {
        return running && poller != null && poller.isAlive();
    }

    /** The status in words: running or stopped, and how many jobs it runs. */
    public synchronized String getStatus()
    {
        if (!check())
        {
            return "stopped";
        }
        int busy = 0;
        for (RunningInfoPlus run : runs)
        {
            busy += (run == null) ? 0 : 1;
        }
        return "running (" + busy + " of " + runs.length + " threads busy)";
    }

    /** Asks the run of the worker thread with the index to stop; false when it runs nothing. */
    public synchronized boolean stopThread(int index)
    {
        if (runs == null || index < 0 || index >= runs.length || runs[index] == null)
        {
            return false;
        }
        runs[index].requestStop();
        workers[index].interrupt();
        return true;
    }

    // ------------------------------------------------------------------ the thread

    private void loop()
    {
        long interval = 1000L * StringUtils.checkInt(Configuration.getValue("scheduler_interval", "2"), 2);
        while (running)
        {
            try
            {
                pickDueSchedules();
            }
            catch (Throwable t)
            {
                LOG.error("scheduler pass", t);
            }
            try
            {
                synchronized (wake)
                {
                    wake.wait(interval);
                }
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /** Looks for due schedules now (a new schedule may be due at once), not at the next pass. */
    void wakeUp()
    {
        synchronized (wake)
        {
            wake.notifyAll();
        }
    }

    /** One pass: starts the runs of the due schedules while worker threads are free. */
    void pickDueSchedules() throws SQLException
    {
        AustinContext ctx = new AustinContext();
        try
        {
            Date now = new Date();
            for (GenSchSchSchedule row : GenSchSchScheduleTable.getDue(ctx, now))
            {
                int slot = freeSlot();
                if (slot == -1 || !running)
                {
                    break;
                }
                if (JobStatus.getRunningBySchId(row.getScheduleId()) != null)
                {
                    continue;
                }
                Job job;
                try
                {
                    job = Job.getById(ctx, row.getJobId());
                }
                catch (AustinException e)
                {
                    LOG.error("schedule " + row.getScheduleId() + " of a missing job " + row.getJobId(), e);
                    GenSchSchScheduleTable.setEnabled(ctx, row.getScheduleId(), 'D', null);
                    continue;
                }
                if (job.getRunOnSvc() != null && !SHORT_NAME.equals(job.getRunOnSvc()))
                {
                    continue;
                }
                Schedule schedule = new Schedule(ctx, row);
                Date next = schedule.nextRunningTime(now);
                if (GenSchSchScheduleTable.claim(ctx, row.getScheduleId(), row.getNextRunningTime(), next,
                    (next == null) ? 'D' : 'E'))
                {
                    startRun(slot, job, schedule);
                }
            }
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }

    private synchronized int freeSlot()
    {
        for (int i = 0; i < workers.length; i++)
        {
            if (workers[i] == null)
            {
                return i;
            }
        }
        return -1;
    }

    private synchronized void startRun(final int slot, final Job job, final Schedule schedule)
    {
        workers[slot] = new Thread(() -> run(slot, job, schedule), SHORT_NAME + "-" + slot);
        workers[slot].setDaemon(true);
        workers[slot].start();
    }

    private synchronized void setRun(int slot, RunningInfoPlus run)
    {
        runs[slot] = run;
    }

    private synchronized void freeSlot(int slot)
    {
        runs[slot] = null;
        workers[slot] = null;
    }

    /** Runs a job in a worker thread and records the run. */
    private void run(int slot, Job job, Schedule schedule)
    {
        AustinContext ctx = new AustinContext();
        RunningInfoPlus run = null;
        Record record = null;
        try
        {
            record = new Record(job, schedule, new Date());
            GenSchSccCompletedschedulesTable.insert(ctx, record);
            run = new RunningInfoPlus(job, schedule, record.getIndex(), SHORT_NAME, slot, record.getStartTime());
            run.setPerfInfo(ctx.getPerfLog());
            // the run's perf log becomes its profile, found by the run's index
            String profileName = "Executable::" + ((job.getExecutableEnum() == null) ? "" : job.getExecutableEnum().db)
                + "::" + job.getDescription();
            ctx.getPerfLog().reset();
            ctx.getPerfLog().setScheduleIndex(record.getIndex());
            ctx.getPerfLog().begin(profileName);
            setRun(slot, run);
            JobStatus.add(run);

            String status = ScheduleStatusEnum.COMPLETED_ENUM.db;
            String returnValue;
            try
            {
                ExecutableEnum executable = job.getExecutableEnum();
                JobRunner runner = ExecutableCache.getRunner(executable);
                if (runner == null)
                {
                    throw new AustinException("No runner is registered for the executable "
                        + ((executable == null) ? "" : executable.db));
                }
                if (!ctx.getSecurityContext().validateForJob(job.getUserId(), job.getCompanyId()))
                {
                    throw new AustinException("The job's user " + job.getUserId() + " cannot run it");
                }
                Job own = Job.getById(ctx, job.getJobId());
                returnValue = runner.run(ctx, own, run);
                ctx.getDBContext().commit();
                if (run.isStopRequested())
                {
                    status = ScheduleStatusEnum.ERROR_ENUM.db;
                    returnValue = "Stopped";
                }
            }
            catch (Throwable t)
            {
                ctx.getDBContext().rollback();
                status = ScheduleStatusEnum.ERROR_ENUM.db;
                returnValue = run.isStopRequested() ? "Stopped" : (t.getMessage() == null) ? t.toString() : t.getMessage();
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                run.log(trace.toString());
                LOG.error("job " + job.getJobId() + " failed", t);
            }
            finally
            {
                ctx.getDBContext().cleanUp();
            }
            record.end(status, returnValue, run);
            GenSchSccCompletedschedulesTable.update(ctx, record);
            ctx.getPerfLog().end(profileName);
            ctx.getPerfLog().dump();
        }
        catch (Throwable t)
        {
            LOG.error("scheduler run of job " + job.getJobId(), t);
        }
        finally
        {
            if (run != null)
            {
                JobStatus.remove(run);
            }
            freeSlot(slot);
            ctx.getDBContext().cleanUp();
            Thread.interrupted();
        }
    }

    /** The runs that were left running when the program stopped end as stopped by the system. */
    private void endCutOffRuns()
    {
        AustinContext ctx = new AustinContext();
        try
        {
            for (GenSchSccCompletedschedules row : GenSchSccCompletedschedulesTable.getByStatus(ctx,
                ScheduleStatusEnum.RUNNING_ENUM.db))
            {
                Record record = new Record(row);
                record.end(ScheduleStatusEnum.SYSTEM_ENUM.db, "The program stopped during the run", null);
                GenSchSccCompletedschedulesTable.update(ctx, record);
            }
        }
        catch (SQLException e)
        {
            LOG.error("scheduler start", e);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }

    /** The record of a run, as it is written when the run starts and when it ends. */
    private static class Record extends GenSchSccCompletedschedules
    {
        Record(Job job, Schedule schedule, Date start)
        {
            scc_schedule_id = schedule.getScheduleId();
            scc_job_id = job.getJobId();
            scc_company_id = job.getCompanyId();
            scc_user_id = job.getUserId();
            scc_svc_name = SHORT_NAME;
            scc_start_time = start;
            scc_status = ScheduleStatusEnum.RUNNING_ENUM.db;
        }

        Record(GenSchSccCompletedschedules row)
        {
            super(row);
        }

        void end(String status, String returnValue, RunningInfoPlus run)
        {
            scc_completion_time = new Date();
            scc_status = status;
            scc_return_value = (returnValue != null && returnValue.length() > 4000)
                ? returnValue.substring(0, 4000) : returnValue;
            if (run != null)
            {
                scc_progress = run.getSchDetail();
                scc_debug_log = run.getDebugLog();
            }
        }
    }
}
