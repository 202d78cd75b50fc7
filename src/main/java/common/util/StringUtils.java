package common.util;

/** String helpers for request parameters and output. */
public class StringUtils
{
    /** The value, or the default where it is null or blank. */
    public static String checkString(String value, String defaultValue)
    {
        return (value == null || value.trim().length() == 0) ? defaultValue : value;
    }

    /** The value as an int, or the default where it is not a number. */
    public static int checkInt(String value, int defaultValue)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }
}
