package com.ibm.ccd.scheduler.common;

import common.context.AustinContext;

/**
 * Runs the jobs of one executable. The scheduler calls it in one of its threads, with a context
 * that acts for the job's user; the runner reports progress and debug lines on the run and
 * returns the run's return value. An exception marks the run as failed.
 */
public interface JobRunner
{
    String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception;
}
