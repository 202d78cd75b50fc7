package com.ibm.ccd.element.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The progress of the entry processor runs going on in the program (AustinContext
 * getEntryProcessorStatusMgr): per run id, the entries done and the entries in all. A run is
 * known from its start to its end.
 */
public class EntryProcessorStatusMgr
{
    private static final EntryProcessorStatusMgr INSTANCE = new EntryProcessorStatusMgr();

    private final Map<Integer, int[]> progress = new HashMap<Integer, int[]>();

    private EntryProcessorStatusMgr()
    {
    }

    public static EntryProcessorStatusMgr inst()
    {
        return INSTANCE;
    }

    /** Records that the run has done current of total entries. */
    public synchronized void setProgress(int runId, int current, int total)
    {
        progress.put(Integer.valueOf(runId), new int[] {current, total});
    }

    /** Forgets the run (it ended). */
    public synchronized void remove(int runId)
    {
        progress.remove(Integer.valueOf(runId));
    }

    /** The entries the run has done (0 for a run not going on). */
    public synchronized int getCurrentEntry(int runId)
    {
        int[] p = progress.get(Integer.valueOf(runId));
        return (p == null) ? 0 : p[0];
    }

    /** The entries of the run in all (0 for a run not going on). */
    public synchronized int getTotalEntries(int runId)
    {
        int[] p = progress.get(Integer.valueOf(runId));
        return (p == null) ? 0 : p[1];
    }

    /** The part of the run done, in percent (0 for a run not going on or without entries). */
    public synchronized double getPercentage(int runId)
    {
        int[] p = progress.get(Integer.valueOf(runId));
        return (p == null || p[1] == 0) ? 0 : 100.0 * p[0] / p[1];
    }
}
