package common.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.logger.Logger;

/** Times the named sections of one request; dump writes them to the perf log. */
public class PerfLog
{
    private final Map<String, Long> started = new HashMap<String, Long>();
    private final List<String> lines = new ArrayList<String>();
    private boolean dumpIt = true;

    public void reset()
    {
        started.clear();
        lines.clear();
        dumpIt = true;
    }

    public void begin(String name)
    {
        started.put(name, Long.valueOf(System.currentTimeMillis()));
    }

    public void end(String name)
    {
        Long start = started.remove(name);
        if (start != null)
        {
            lines.add(name + ": " + (System.currentTimeMillis() - start.longValue()) + " ms");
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
    public void doNotDump()
    {
        dumpIt = false;
    }

    public void dump()
    {
        Logger logger = Logger.getLogger("perf");
        if (dumpIt && logger.isDebugEnabled())
        {
            for (String line : lines)
            {
                logger.debug(line);
            }
        }
        lines.clear();
    }
}
