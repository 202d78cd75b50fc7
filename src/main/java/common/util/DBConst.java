package common.util;

/** SQL fragments that depend on the database: dates in conditions. */
public class DBConst
{
    /** The date (yyyy-MM-dd) as an SQL date value. */
    public static String getDateFormatStr(String date)
    {
        return "TO_DATE('" + StringUtils.checkString(date, "").replace("'", "''") + "', 'YYYY-MM-DD')";
    }

    /** The date part (the day, without the time) of a timestamp column. */
    public static String getTimeStampDatePartStr(String column)
    {
        return "TRUNC(" + column + ")";
    }
}
