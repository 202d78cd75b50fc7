package common.util;

import java.text.DateFormatSymbols;

import common.context.AustinContext;

/** Names of dates in the user's language: months[0] is January. */
public class DateUtils
{
    public final String[] months;

    public DateUtils(AustinContext ctx)
    {
        String[] names = DateFormatSymbols.getInstance(ctx.getLocaleContext().getLocale()).getMonths();
        months = new String[12];
        System.arraycopy(names, 0, months, 0, 12);
    }
}
