package common.event;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenEvtCepCompanyEventPref;
import common.gendb.GenEvtCepCompanyEventPrefTable;

/**
 * The events calendar of a company for one month, and the company's choice of the event types
 * the calendar shows.
 */
public class EventsCalendar
{
    /** Event types that nothing in the program raises; they are not offered for choice. */
    public static final Set non_fired_events = new HashSet(Arrays.asList(new String[] {
        "WORKFLOW_STEP_ENTERED", "WORKFLOW_STEP_TIMED_OUT"}));

    private final AustinContext ctx;
    private final int page;
    private final int month;
    private final int year;

    public EventsCalendar(AustinContext ctx, int page)
    {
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
            GenEvtCepCompanyEventPrefTable.deleteByCompany(ctx, ctx.getCompanyId());
            Set done = new HashSet();
            for (int i = 0; eventNames != null && i < eventNames.length; i++)
            {
                if (EventXML.getEventId(eventNames[i]) < 0)
                {
                    throw new AustinException("Unknown event type: " + eventNames[i]);
                }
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
}
