/*
 * Builds the HTML of a company's events calendar for one month of a year, and stores which event
 * types the company offers. getCompanyPreference and setCompanyPreference read and replace those
 * types in the company event preference table, always for ctx's company.
 * getUserEventsSelectionForm offers only those types as check boxes. displayEventsCalendar and
 * getCalendarTableSummary both take the month's audit log entries from getEvents, which covers the
 * month and year fixed at construction. They then lay the entries out by day or count them by
 * type.
 */
package common.event;

import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenAudAloAuditLog;
import common.gendb.GenAudAloAuditLogTable;
import common.gendb.GenEvtCepCompanyEventPref;
import common.gendb.GenEvtCepCompanyEventPrefTable;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.StringUtils;

/**
 * The events calendar of a company for one month (0 for January) of a year, and the company's
 * choice of the event types the calendar offers: the user picks among those the types to show,
 * and sees the events of the audit log by day, or counted by type.
 */
public class EventsCalendar
{
    /** Event types that nothing in the program raises; they are not offered for choice. */
    public static final Set non_fired_events = new HashSet(Arrays.asList(new String[] {
        "WORKFLOW_STEP_ENTERED", "WORKFLOW_STEP_TIMED_OUT"}));

    /**
     * Every query and message lookup runs through this context, and the company is always
     * ctx.getCompanyId().
     */
    private final AustinContext ctx;
    private final int page;
    /**
     * 0-based, as Calendar and DateFormatSymbols.getMonths() expect: 0 is January, 11 is December.
     */
    private final int month;
    private final int year;

    public EventsCalendar(AustinContext ctx, int page)
    {
        // Month and year default to 0, so the form preselects the first month and shows 0 as the
        // year.
        this(ctx, page, 0, 0);
    }

    public EventsCalendar(AustinContext ctx, int page, int month, int year)
    {
        this.ctx = ctx;
        this.page = page;
        this.month = month;
        this.year = year;
    }

    /** The names of the event types the company chose. */
    public ArrayList getCompanyPreference() throws AustinException
    {
        try
        {
            ArrayList list = new ArrayList();
            // Rows are returned in the table's order, and an empty choice gives an empty list.
            // Callers turn the list into a set or pass it on to the audit log query.
            GenEvtCepCompanyEventPref[] rows = GenEvtCepCompanyEventPrefTable.getByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < rows.length; i++)
            {
                list.add(rows[i].getEventName());
            }
            return list;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Replaces the company's choice with these event types (unknown names are refused). */
    public void setCompanyPreference(String[] eventNames) throws AustinException
    {
        try
        {
            // The old choice is deleted before any name is checked. An unknown name therefore
            // throws after the delete, with only the names before it inserted in this context.
            GenEvtCepCompanyEventPrefTable.deleteByCompany(ctx, ctx.getCompanyId());
            Set done = new HashSet();
            // A null array only clears the choice, leaving the company offering no event types.
            for (int i = 0; eventNames != null && i < eventNames.length; i++)
            {
                if (EventXML.getEventId(eventNames[i]) < 0)
                {
                    throw new AustinException("Unknown event type: " + eventNames[i]);
                }
                // done.add is false for a repeat, so each name is inserted once; for example, two
                // "ROLE_ADDED" entries give one row.
                if (done.add(eventNames[i]))
                {
                    GenEvtCepCompanyEventPrefTable.insert(ctx, new GenEvtCepCompanyEventPref(ctx.getCompanyId(), eventNames[i]));
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private String text(String name)
    {
        // Resolves a resource name such as "EVENTS_INFO_YEAR" to its id and returns the message in
        // the context's language.
        return ctx.getMessage(ResourceList.getId(name)).toString();
    }

    /**
     * The choice of the month, the year, the view (1 the calendar, 3 the summary) and the event
     * types among those the company offers, the chosen ones checked; it ends the form the page
     * opened, whose onsubmit check it defines.
     */
    public String getUserEventsSelectionForm(Set selected, String formName, int doit) throws AustinException
    {
        // The offered types, so that only the company's chosen types get a check box.
        Set offered = new HashSet(getCompanyPreference());
        // getMonths() also holds a 13th entry, but the loop below reads only 0 to 11.
        String[] months = DateFormatSymbols.getInstance(ctx.getLocaleContext().getLocale()).getMonths();
        // The form's onsubmit check is defined here and returns true, so every submit goes
        // through.
        StringBuffer sb = new StringBuffer("<script language=\"JavaScript\">\nfunction setupForSubmit()\n{\n    return true;\n}\n</script>\n");
        sb.append("<table border=0 cellspacing=0 cellpadding=3><tr><td><b>").append(text("EVENTS_INFO_MONTH"))
            .append("</b> <select class=form name=month>");
        for (int m = 0; m < 12; m++)
        {
            sb.append("<option value=").append(m).append(m == month ? " selected>" : ">").append(months[m]).append("</option>");
        }
        // Any doit other than 3 preselects the calendar view (value 1).
        sb.append("</select></td><td><b>").append(text("EVENTS_INFO_YEAR")).append("</b> <input type=text class=form size=4 name=year value=")
            .append(year).append("></td><td><select class=form name=doit><option value=1").append(doit == 3 ? ">" : " selected>")
            .append(text("EVENTS_INFO_CALENDAR")).append("</option><option value=3").append(doit == 3 ? " selected>" : ">")
            .append(text("EVENTS_INFO_SUMMARY")).append("</option></select></td></tr></table>\n<table border=0 cellspacing=0 cellpadding=2>");
        // Check boxes follow EventXML's order, not the order in which the company stored its
        // choice.
        for (int i = 0; i < EventXML.eventName.length; i++)
        {
            String name = EventXML.eventName[i];
            if (offered.contains(name))
            {
                // The event's group name leads back to the group's index for its short name. For
                // example, ROLE_ADDED is in "Security", index 3, so its box is posted under
                // "sec_events".
                int g = Arrays.asList(EventXML.groups).indexOf(EventXML.eventGroup[i]);
                sb.append("<tr><td><input type=checkbox name=").append(EventXML.groupsAbbr[g]).append("_events value=").append(name)
                    .append(selected.contains(name) ? " checked" : "").append("></td><td>")
                    .append(ctx.getMessage(ResourceList.getId(EventXML.eventDesc[i])).toString()).append("</td></tr>");
            }
        }
        // With nothing offered, the table carries a single line saying no events were found.
        if (offered.isEmpty())
        {
            sb.append("<tr><td>").append(ctx.getMessage(ResourceList.EVENTS_INFO_NO_EVENTS_FOUND).toString()).append("</td></tr>");
        }
        // Closes the table and the form that the page opened before calling this.
        return sb.append("</table>\n</form>\n").toString();
    }

    /** The month's events of the given types, oldest first. */
    private GenAudAloAuditLog[] getEvents(List eventNames) throws AustinException
    {
        // The period runs from midnight on the 1st of the month, in the default time zone, to the
        // same moment one month later.
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(year, month, 1);
        Calendar to = (Calendar) from.clone();
        // Calendar carries the year over, so month 11 runs up to the 1st of January of the next
        // year.
        to.add(Calendar.MONTH, 1);
        try
        {
            // An empty list returns no entries without a query; the end of the period is
            // exclusive.
            return GenAudAloAuditLogTable.getByEventsAndPeriod(ctx, ctx.getCompanyId(), eventNames, from.getTime(), to.getTime());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private String getDescription(String eventName)
    {
        int id = EventXML.getEventId(eventName);
        // A name unknown to EventXML is shown as it stands, HTML-escaped.
        return (id < 0) ? StringUtils.escapeForHTML(eventName) : ctx.getMessage(ResourceList.getId(EventXML.eventDesc[id])).toString();
    }

    /**
     * The month as a calendar, each day with its events of the given types; an event opens its
     * details in a window of its own.
     */
    public String displayEventsCalendar(ArrayList eventNames) throws AustinException
    {
        GenAudAloAuditLog[] events = getEvents(eventNames);
        Calendar c = Calendar.getInstance(ctx.getLocaleContext().getLocale());
        c.clear();
        c.set(year, month, 1);
        // The month's length, 28 to 31; days is indexed by day number, so slot 0 stays unused.
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuffer[] days = new StringBuffer[last + 1];
        Calendar t = Calendar.getInstance();
        for (int i = 0; i < events.length; i++)
        {
            // Each entry is filed under its day of the month in the default time zone, in the
            // order the query gives (oldest first).
            t.setTime(events[i].getTimestamp());
            int d = t.get(Calendar.DAY_OF_MONTH);
            if (days[d] == null)
            {
                days[d] = new StringBuffer();
            }
            days[d].append("<br><a href='#' onclick='openEvtDetails(").append(events[i].getId()).append("); return false'>")
                .append(getDescription(events[i].getEventName())).append("</a>");
        }
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(ctx.getLocaleContext().getLocale());
        StringBuffer sb = new StringBuffer("<script language=\"JavaScript\">\nvar evtDetails = null;\nfunction openEvtDetails(id)\n{\n")
            .append("    evtDetails = window.open('").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EVENT_DETAILS))
            .append("?alo_id=' + id, 'evt_details', 'width=500,height=300,resizable=yes,scrollbars=yes');\n}\n")
            .append("function closeEvtDetails()\n{\n    if (evtDetails != null) { evtDetails.close(); evtDetails = null; }\n}\n</script>\n")
            .append("<table border=0 cellspacing=1 cellpadding=3 bgcolor='#CCCCCC' width='100%'>\n<tr bgcolor='#E6E6E6'><td colspan=7 align=center><b>")
            .append(symbols.getMonths()[month]).append(' ').append(year).append("</b></td></tr>\n<tr bgcolor='#E6E6E6'>");
        int first = c.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++)
        {
            // getWeekdays() is indexed 1 (Sunday) to 7 (Saturday). With first = 2 (Monday), i = 0
            // gives (1 + 0) % 7 + 1 = 2, Monday, and i = 6 gives 7 % 7 + 1 = 1, Sunday.
            sb.append("<th width='14%'>").append(symbols.getWeekdays()[(first - 1 + i) % 7 + 1]).append("</th>");
        }
        sb.append("</tr>\n<tr bgcolor='#FFFFFF' valign=top>");
        // The number of blank cells before the 1st. If the 1st is a Wednesday (4) and weeks start
        // on Monday (2), (4 - 2 + 7) % 7 = 2.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        for (int i = 0; i < offset; i++)
        {
            sb.append("<td>&nbsp;</td>");
        }
        for (int d = 1; d <= last; d++)
        {
            // Opens a new row whenever a day falls in the first column, except for the 1st, which
            // continues the row already open.
            if ((offset + d - 1) % 7 == 0 && d > 1)
            {
                sb.append("</tr>\n<tr bgcolor='#FFFFFF' valign=top>");
            }
            sb.append("<td height=60><b>").append(d).append("</b>").append(days[d] == null ? "" : days[d].toString()).append("</td>");
        }
        // Pads the last week. With offset 2 and 30 days, 32 % 7 = 4 cells are used and i runs 4 to
        // 6, adding 3 cells; a full last row (0) adds none.
        for (int i = (offset + last) % 7; i > 0 && i < 7; i++)
        {
            sb.append("<td>&nbsp;</td>");
        }
        return sb.append("</tr>\n</table>").toString();
    }

    /**
     * The month's events of the given types counted by type; withEmpty lists the types that had
     * no event too. doit is the view the summary belongs to.
     */
    public String getCalendarTableSummary(boolean withEmpty, int doit, ArrayList eventNames) throws AustinException
    {
        GenAudAloAuditLog[] events = getEvents(eventNames);
        StringBuffer sb = new StringBuffer("<table border=0 cellspacing=1 cellpadding=3 bgcolor='#CCCCCC'>\n<tr bgcolor='#E6E6E6'><th align=left>")
            .append(ctx.getMessage(ResourceList.EVENTS_INFO_EVENT_NAME).toString()).append("</th><th>").append(text("EVENTS_INFO_COUNT"))
            .append("</th></tr>\n");
        Set done = new HashSet();
        // Rows follow the order of eventNames, and each name's count is a full pass over the
        // month's entries.
        for (int i = 0; i < eventNames.size(); i++)
        {
            String name = (String) eventNames.get(i);
            int count = 0;
            for (int j = 0; j < events.length; j++)
            {
                count += name.equals(events[j].getEventName()) ? 1 : 0;
            }
            // done keeps a repeated name from giving a second row; zero counts are shown only when
            // withEmpty is true.
            if (done.add(name) && (count > 0 || withEmpty))
            {
                sb.append("<tr bgcolor='#FFFFFF'><td>").append(getDescription(name)).append("</td><td align=right>").append(count)
                    .append("</td></tr>\n");
            }
        }
        return sb.append("</table>").toString();
    }
}
