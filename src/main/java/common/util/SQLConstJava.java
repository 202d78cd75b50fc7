package common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import common.context.AustinContext;

/** SQL texts and values that the program's classes build into their queries. */
public class SQLConstJava
{
    /** A date as users enter it (MM-dd-yyyy) in the form DBConst.getDateFormatStr compares (yyyy-MM-dd); other text unchanged. */
    public static String getComparatorDateFormat(AustinContext ctx, String date)
    {
        try
        {
            SimpleDateFormat in = new SimpleDateFormat("MM-dd-yyyy");
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(date));
        }
        catch (ParseException e)
        {
            return date;
        }
    }
}
