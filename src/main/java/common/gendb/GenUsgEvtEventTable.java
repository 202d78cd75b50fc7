package common.gendb;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;

/** The events of the program as Enqueue records them, table tusg_evt_event; the event processor reads them. */
public class GenUsgEvtEventTable extends GenTable
{
    /** The events of all companies recorded after the time, oldest first. */
    public static GenUsgEvtEvent[] getAfter(AustinContext ctx, Date after) throws SQLException
    {
        return select(ctx, GenUsgEvtEvent.class, "select * from tusg_evt_event where evt_date > ? order by evt_date", after);
    }

    /** The time of the latest event, or null where there is none. */
    public static Date getLatestDate(AustinContext ctx) throws SQLException
    {
        GenUsgEvtEvent row = selectOne(ctx, GenUsgEvtEvent.class, "select max(evt_date) evt_date from tusg_evt_event");
        return (row == null) ? null : row.evt_date;
    }
}
