package common.event;

import java.util.Date;

import com.ibm.ccd.admin.common.SvcShell;

import common.context.AustinContext;
import common.enum_.gen.AdminSvcTypeEnum;
import common.gendb.GenUsgEvtEvent;
import common.gendb.GenUsgEvtEventTable;
import common.logger.Logger;

/**
 * The eventprocessor service: once a second it reads the events recorded since its last round
 * (from its start on) and turns each into the alerts of the users subscribed to it (Alerts.deliver).
 */
public class EventProcessorSvc extends SvcShell
{
    private static final Logger LOG = Logger.getLogger("eventprocessor");

    /** The time of the last event processed; null until the first round reads where to begin. */
    private Date last;

    public EventProcessorSvc()
    {
        super(AdminSvcTypeEnum.EVENTPROCESSOR_ENUM.getNonLocalizedString(), AdminSvcTypeEnum.EVENTPROCESSOR_ENUM);
    }

    public synchronized void start()
    {
        last = null;
        super.start();
    }

    protected void work()
    {
        AustinContext ctx = new AustinContext();
        try
        {
            if (last == null)
            {
                // events from before the start were handled by an earlier run
                Date latest = GenUsgEvtEventTable.getLatestDate(ctx);
                last = (latest == null) ? new Date(0) : latest;
                return;
            }
            GenUsgEvtEvent[] events = GenUsgEvtEventTable.getAfter(ctx, last);
            for (int i = 0; i < events.length; i++)
            {
                ctx.getDBContext().useTransaction();
                try
                {
                    Alerts.deliver(ctx, events[i]);
                    ctx.getDBContext().commit();
                }
                catch (Exception e)
                {
                    ctx.getDBContext().rollback();
                    LOG.error("eventprocessor: alerts of event " + events[i].getName(), e);
                }
                last = events[i].getDate();
            }
        }
        catch (Exception e)
        {
            LOG.error("eventprocessor: reading the events", e);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }
}
