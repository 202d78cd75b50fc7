package common.logger;

import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggerFactory;

/** The program's logger: a named log4j logger, so that pages may use it as a log4j Category. */
public class Logger extends org.apache.log4j.Logger
{
    private static final LoggerFactory FACTORY = new LoggerFactory()
    {
        public org.apache.log4j.Logger makeNewLoggerInstance(String name)
        {
            return new Logger(name);
        }
    };

    protected Logger(String name)
    {
        super(name);
    }

    public static Logger getLogger(String name)
    {
        return (Logger) LogManager.getLogger(name, FACTORY);
    }
}
