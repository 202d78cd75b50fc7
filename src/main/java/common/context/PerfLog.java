package common.context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import common.gendb.GenPfmPprProfile;
import common.gendb.GenPfmPprProfileTable;
import common.logger.Logger;

/**
 * Times the named sections of one request or job run: a section begun inside another is nested in
 * it. dump writes the sections to the perf log and stores them as a performance profile, named and
 * timed by the first (outer) section, for the context's user and company.
 */
public class PerfLog
{
    /** A timed section: its name, depth of nesting, start and, once ended, elapsed ms (-1 while open). */
    private static class Section
    {
        final String name;
        final int depth;
        final long start;
        long elapsed = -1;

        Section(String name, int depth, long start)
        {
            this.name = name;
            this.depth = depth;
            this.start = start;
        }
    }

    private final transient AustinContext ctx;
    private final List<Section> sections = new ArrayList<Section>();
    private boolean dumpIt = true;
    private int scheduleIndex = -1;

    public PerfLog(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    public synchronized void reset()
    {
        sections.clear();
        dumpIt = true;
        scheduleIndex = -1;
    }

    public synchronized void begin(String name)
    {
        int depth = 0;
        for (Section s : sections)
        {
            depth += (s.elapsed < 0) ? 1 : 0;
        }
        sections.add(new Section(name, depth, System.currentTimeMillis()));
    }

    /** Ends the latest open section of the name. */
    public synchronized void end(String name)
    {
        for (int i = sections.size() - 1; i >= 0; i--)
        {
            Section s = sections.get(i);
            if (s.elapsed < 0 && s.name.equals(name))
            {
                s.elapsed = System.currentTimeMillis() - s.start;
                return;
            }
        }
    }

    public void beginIteration(String name)
    {
        begin(name);
    }

    public void endIteration(String name)
    {
        end(name);
    }

    /** Leaves this request out of the perf log. */
    public synchronized void doNotDump()
    {
        dumpIt = false;
    }

    /** Ties the profile to the job run with the index. */
    public synchronized void setScheduleIndex(int index)
    {
        scheduleIndex = index;
    }

    /**
     * The sections so far, one a line: depth, start (ms after the first section's start), elapsed ms
     * and name, tab-separated; a section still open shows the time it has taken so far.
     */
    public synchronized String getDetail()
    {
        StringBuilder sb = new StringBuilder();
        long first = sections.isEmpty() ? 0 : sections.get(0).start;
        long now = System.currentTimeMillis();
        for (Section s : sections)
        {
            sb.append(s.depth).append('\t').append(s.start - first).append('\t')
                .append((s.elapsed < 0) ? now - s.start : s.elapsed).append('\t')
                .append(s.name.replace('\t', ' ').replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    /** Logs the sections and stores them as a profile (unless left out), then starts afresh. */
    public synchronized void dump()
    {
        if (dumpIt && !sections.isEmpty())
        {
            Logger logger = Logger.getLogger("perf");
            if (logger.isDebugEnabled())
            {
                for (Section s : sections)
                {
                    logger.debug(s.name + ": " + s.elapsed + " ms");
                }
            }
            {
                Section top = sections.get(0);
                long elapsed = (top.elapsed < 0) ? System.currentTimeMillis() - top.start : top.elapsed;
                try
                {
                    GenPfmPprProfileTable.insert(ctx, new GenPfmPprProfile(ctx.getSecurityContext().getEffCmpId(),
                        ctx.getSecurityContext().getUserId(), top.name, new Date(top.start), (int) elapsed,
                        (scheduleIndex < 0) ? null : Integer.valueOf(scheduleIndex), getDetail()));
                }
                catch (SQLException e)
                {
                    logger.error("The performance profile of " + top.name + " was not stored", e);
                }
            }
        }
        sections.clear();
        scheduleIndex = -1;
    }
}
