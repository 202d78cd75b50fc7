package common.event;

import java.util.Vector;

import common.context.AustinContext;

/** The events of a company's usage, for the usage details page. */
public class DisplayCmpEvents
{
    private final AustinContext ctx;

    public DisplayCmpEvents(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** The names of the events that make up the usage (its internal name), as UsageXML lists them. */
    public Vector getEvtVector(String usage)
    {
        Vector<String> events = new Vector<String>();
        String[] names = UsageXML.getEvents(usage);
        for (int i = 0; i < names.length; i++)
        {
            events.add(names[i]);
        }
        return events;
    }
}
