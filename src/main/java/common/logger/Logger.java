package common.logger;

import org.apache.log4j.Category;

/** The program's logger: a named log4j category. */
public class Logger
{
    private final Category category;

    private Logger(Category category)
    {
        this.category = category;
    }

    public static Logger getLogger(String name)
    {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    public void debug(Object msg)
    {
        category.debug(msg);
    }

    public void debug(Object msg, Throwable t)
    {
        category.debug(msg, t);
    }

    public void info(Object msg)
    {
        category.info(msg);
    }

    public void info(Object msg, Throwable t)
    {
        category.info(msg, t);
    }

    public void warn(Object msg)
    {
        category.warn(msg);
    }

    public void warn(Object msg, Throwable t)
    {
        category.warn(msg, t);
    }

    public void error(Object msg)
    {
        category.error(msg);
    }

    public void error(Object msg, Throwable t)
    {
        category.error(msg, t);
    }

    public boolean isDebugEnabled()
    {
        return category.isDebugEnabled();
    }
}
