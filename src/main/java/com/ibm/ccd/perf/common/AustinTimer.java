package com.ibm.ccd.perf.common;

/** Measures the time from its creation to stop, in milliseconds. */
public class AustinTimer
{
    private final long start = System.currentTimeMillis();
    private long end = -1;

    public void stop()
    {
        end = System.currentTimeMillis();
    }

    /** The milliseconds from creation to stop, or to now while not stopped. */
    public long getDiff()
    {
        return ((end < 0) ? System.currentTimeMillis() : end) - start;
    }
}
