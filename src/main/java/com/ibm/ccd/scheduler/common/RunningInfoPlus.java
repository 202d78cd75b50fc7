package com.ibm.ccd.scheduler.common;

import java.util.Date;

import common.context.PerfLog;

/**
 * A run in progress with its detail: the progress points the runner reported, its debug log and
 * its performance log. The runner reports through setProgress and log and looks at
 * isStopRequested; the scheduler stores the detail with the run when it ends.
 */
public class RunningInfoPlus extends RunningInfo
{
    private final StringBuffer progress = new StringBuffer();
    private final StringBuffer debugLog = new StringBuffer();
    private PerfLog perfInfo;
    private volatile boolean stopRequested;

    RunningInfoPlus(Job job, Schedule schedule, int index, String svcShortName, int threadIndex, Date startTime)
    {
        super(job, schedule, index, svcShortName, threadIndex, startTime);
    }

    /** Records how far the run got: done of total steps, with a message. */
    public synchronized void setProgress(int done, int total, String message)
    {
        this.done = done;
        this.total = total;
        this.message = message;
        progress.append(System.currentTimeMillis() - startTime.getTime()).append('\t').append(done).append('\t')
            .append(total).append('\t').append(clean(message)).append('\n');
    }

    /** Adds a line to the debug log. */
    public void log(String line)
    {
        debugLog.append(line).append('\n');
    }

    /**
     * The progress points, one a line: milliseconds since the start, done, total and message,
     * tab-separated (as the finished run keeps them).
     */
    public String getSchDetail()
    {
        return progress.toString();
    }

    public String getDebugLog()
    {
        return debugLog.toString();
    }

    /** The performance log of the run's context. */
    public PerfLog getPerfInfo()
    {
        return perfInfo;
    }

    void setPerfInfo(PerfLog perfInfo)
    {
        this.perfInfo = perfInfo;
    }

    /** True once someone asked to stop the run; a runner ends early when it sees it. */
    public boolean isStopRequested()
    {
        return stopRequested;
    }

    void requestStop()
    {
        stopRequested = true;
    }

    private static String clean(String s)
    {
        return (s == null) ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }
}
