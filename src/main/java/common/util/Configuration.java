package common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings: one properties file shipped in resources. A system property of the same
 * name overrides a key.
 */
public class Configuration
{
    private static final Properties props = new Properties();

    static
    {
        try (InputStream in = Configuration.class.getResourceAsStream("/common.properties"))
        {
            if (in != null)
            {
                props.load(in);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("cannot read common.properties", e);
        }
    }

    public static String getValue(String key)
    {
        return System.getProperty(key, props.getProperty(key));
    }

    public static String getValue(String key, String defaultValue)
    {
        String value = getValue(key);
        return (value == null) ? defaultValue : value;
    }
}
