package common.context;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.context.interfaces.IDateContext;
import common.enum_.gen.UserSettingEnum;

/**
 * Dates as the user reads and writes them. The user's time differs from the server's by the
 * minutes of the user's time zone setting: addDateForDisplay shifts a server date to the user's
 * time, addDateForJava shifts a date the user entered back.
 */
public class DateContext implements IDateContext, Serializable
{
    /** How users enter dates, e.g. 01-31-2000. */
    public static final String INPUT_DATE_PATTERN = "MM-dd-yyyy";

    private final AustinContext ctx;

    /** Minutes to add to the server's time to get the user's. */
    private int timeDifference;

    DateContext(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    public void setTimeDifference(int minutes)
    {
        timeDifference = minutes;
    }

    public Date addDateForDisplay(Date date)
    {
        return date == null ? null : new Date(date.getTime() + timeDifference * 60000L);
    }

    public Date addDateForJava(Date date)
    {
        return date == null ? null : new Date(date.getTime() - timeDifference * 60000L);
    }

    /**
     * The date in the user's time and locale, with the time where withTime is set; with the time,
     * in the user's date and time output format where the user has set a valid one.
     */
    public String formatDateAsUserSpecified(Date date, boolean withTime)
    {
        if (date == null)
        {
            return "";
        }
        String pattern = withTime ? userOutputPattern() : null;
        if (pattern != null)
        {
            return new SimpleDateFormat(pattern, ctx.getLocaleContext().getLocale()).format(addDateForDisplay(date));
        }
        DateFormat format = withTime
            ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, ctx.getLocaleContext().getLocale())
            : DateFormat.getDateInstance(DateFormat.SHORT, ctx.getLocaleContext().getLocale());
        return format.format(addDateForDisplay(date));
    }

    /** True where the text is a date as users enter it. */
    public boolean isValid(String date)
    {
        return parseCurrentDate(date) != null;
    }

    /** The date that users enter as text, or null where it is not one. */
    public Date parseCurrentDate(String date)
    {
        return parse(INPUT_DATE_PATTERN, date);
    }

    /** The user's date and time output format (user setting DATETIMEOUTPUTFORMAT), or null where none valid is set. */
    private String userOutputPattern()
    {
        try
        {
            String pattern = ctx.getSecurityContext().isValid()
                ? ctx.getSecurityContext().getUserSettingValue(UserSettingEnum.DATETIMEOUTPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE") : null;
            return (pattern == null || pattern.trim().length() == 0 || !checkDatePattern(pattern)) ? null : pattern;
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    /** True where the pattern is a valid date pattern. */
    public boolean checkDatePattern(String pattern)
    {
        try
        {
            new SimpleDateFormat(pattern).format(new Date());
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    /** A date as the database writes it as text (yyyy-MM-dd HH:mm:ss, maybe with fractions), or null. */
    public Date dateFromDB(String value)
    {
        if (value == null)
        {
            return null;
        }
        String v = value.trim();
        Date d = parse("yyyy-MM-dd HH:mm:ss", v.length() > 19 ? v.substring(0, 19) : v);
        return d != null ? d : parse("yyyy-MM-dd", v);
    }

    /** A date in any of the forms the program writes: the database's, the input form, or Date.toString(). */
    public Date parseDate(String value)
    {
        Date d = dateFromDB(value);
        if (d == null)
        {
            d = parseCurrentDate(value);
        }
        if (d == null)
        {
            d = parse("EEE MMM dd HH:mm:ss zzz yyyy", value);
        }
        return d;
    }

    public String formatDateForDB(Date date)
    {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    public String formatJava4DBDate(Date date)
    {
        return format("yyyy-MM-dd", date);
    }

    public String formatJava4DBDateTime(Date date)
    {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    /** The date as part of a file name. */
    public String formatAustinFilename(Date date)
    {
        return format("yyyyMMdd_HHmmss", date);
    }

    private static String format(String pattern, Date date)
    {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String pattern, String value)
    {
        if (value == null)
        {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, java.util.Locale.ENGLISH);
        format.setLenient(false);
        try
        {
            return format.parse(value.trim());
        }
        catch (ParseException e)
        {
            return null;
        }
    }
}
