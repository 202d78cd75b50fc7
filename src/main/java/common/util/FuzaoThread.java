package common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps, for each request thread, the page it is running, so that running pages can be listed. */
public class FuzaoThread
{
    private static final Map<Thread, String> pages = new ConcurrentHashMap<Thread, String>();

    public static void registerJSP(String page)
    {
        pages.put(Thread.currentThread(), (page == null) ? "" : page);
    }

    public static void unregisterThread()
    {
        pages.remove(Thread.currentThread());
    }

    /** The page the current thread runs, or null. */
    public static String getJSP()
    {
        return pages.get(Thread.currentThread());
    }
}
