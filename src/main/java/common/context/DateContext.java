package common.context;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/** Dates as the user reads and writes them. */
public class DateContext implements Serializable
{
    private final AustinContext ctx;

    DateContext(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** The date in the user's locale, with the time where withTime is set. */
    public String formatDateAsUserSpecified(Date date, boolean withTime)
    {
        if (date == null)
        {
            return "";
        }
        DateFormat format = withTime
            ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, ctx.getLocaleContext().getLocale())
            : DateFormat.getDateInstance(DateFormat.SHORT, ctx.getLocaleContext().getLocale());
        return format.format(date);
    }
}
