package common.util;

import common.logger.Logger;

/** Debug output of the pages: written to the program's log at debug level. */
public class Debug
{
    private static final Logger LOG = Logger.getLogger(Debug.class.getName());

    public static void print(String text)
    {
        LOG.debug(text);
    }
}
