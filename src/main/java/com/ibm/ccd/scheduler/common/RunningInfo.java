package com.ibm.ccd.scheduler.common;

import java.util.Date;

/**
 * A run in progress: which job and schedule, the run's index, the service and thread that run it,
 * when it started and how far it got.
 */
public class RunningInfo
{
    protected final int jobId;
    protected final int scheduleId;
    protected final int index;
    protected final int userId;
    protected final int companyId;
    protected final String jobDescription;
    protected final String scheduleDescription;
    protected final String svcShortName;
    protected final int threadIndex;
    protected final Date startTime;
    protected int done;
    protected int total;
    protected String message;

    RunningInfo(Job job, Schedule schedule, int index, String svcShortName, int threadIndex, Date startTime)
    {
        this.jobId = job.getJobId();
        this.scheduleId = schedule.getScheduleId();
        this.index = index;
        this.userId = job.getUserId();
        this.companyId = job.getCompanyId();
        this.jobDescription = job.getDescription();
        this.scheduleDescription = schedule.getDescription();
        this.svcShortName = svcShortName;
        this.threadIndex = threadIndex;
        this.startTime = startTime;
    }

    public int getJobId()
    {
        return jobId;
    }

    public int getScheduleId()
    {
        return scheduleId;
    }

    /** The index of the run, under which it is recorded when it ends. */
    public int getIndex()
    {
        return index;
    }

    public int getUserId()
    {
        return userId;
    }

    public int getCompanyId()
    {
        return companyId;
    }

    public String getJobDescription()
    {
        return jobDescription;
    }

    public String getScheduleDescription()
    {
        return scheduleDescription;
    }

    /** The short name of the service that runs it. */
    public String getSvcShortName()
    {
        return svcShortName;
    }

    /** The number of the service's thread that runs it. */
    public int getThreadIndex()
    {
        return threadIndex;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public synchronized int getDone()
    {
        return done;
    }

    public synchronized int getTotal()
    {
        return total;
    }

    public synchronized String getMessage()
    {
        return message;
    }
}
