package common.jspTools;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import common.context.AustinContext;

/** A month as a calendar table, the days with scheduled activity marked. */
public class CalendarBean
{
    private final AustinContext ctx;
    private final int page;

    public CalendarBean(AustinContext ctx, int page)
    {
        this.ctx = ctx;
        this.page = page;
    }

    /**
     * The table of a month (0 for January) of a year. activity has a character for each day of
     * the month, the first day first: any character other than '0' or a blank marks a day with
     * scheduled activity.
     */
    public String CalendarTableDetail(int month, int year, String activity)
    {
        Calendar c = Calendar.getInstance(ctx.getLocaleContext().getLocale());
        c.clear();
        c.set(year, month, 1);
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(ctx.getLocaleContext().getLocale());
        StringBuffer sb = new StringBuffer("<table border=0 cellspacing=1 cellpadding=2 bgcolor='#CCCCCC'>\n<tr bgcolor='#E6E6E6'><td colspan=7 align=center><b>")
            .append(symbols.getMonths()[month]).append(' ').append(year).append("</b></td></tr>\n<tr bgcolor='#E6E6E6'>");
        String[] days = symbols.getShortWeekdays();
        int first = c.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++)
        {
            sb.append("<th>").append(days[(first - 1 + i) % 7 + 1]).append("</th>");
        }
        sb.append("</tr>\n<tr bgcolor='#FFFFFF'>");
        int offset = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        for (int i = 0; i < offset; i++)
        {
            sb.append("<td>&nbsp;</td>");
        }
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= last; day++)
        {
            if ((offset + day - 1) % 7 == 0 && day > 1)
            {
                sb.append("</tr>\n<tr bgcolor='#FFFFFF'>");
            }
            char a = (activity != null && day <= activity.length()) ? activity.charAt(day - 1) : '0';
            boolean active = a != '0' && a != ' ';
            sb.append(active ? "<td align=right bgcolor='#c4c4ff'><b>" + day + "</b></td>" : "<td align=right>" + day + "</td>");
        }
        for (int i = (offset + last) % 7; i > 0 && i < 7; i++)
        {
            sb.append("<td>&nbsp;</td>");
        }
        return sb.append("</tr>\n</table>").toString();
    }
}
