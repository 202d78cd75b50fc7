package com.ibm.ccd.workflow.common;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ccd.workflow.interfaces.IWorkflow;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenTable;
import common.gendb.GenWflCehCollEntryHistory;
import common.gendb.GenWflCehCollEntryHistoryTable;
import common.util.common.Attributes;

/**
 * The history of the entries of the collaboration areas (twfl_ceh_coll_entry_history): each event
 * of an entry (checked out, changed, left a step with an exit value, entered a step, checked in,
 * dropped) with its step path, user, date and data. The data are named values (the exit value,
 * the comment, the entry's differences as XML of Node elements with Path, OldValue and NewValue),
 * kept flattened (Attributes).
 */
public class ColAreaHistory
{
    /** The data names of an event. */
    public static final String EXIT_VALUE = "EXIT_VALUE";
    public static final String COMMENT = "COMMENT";
    public static final String ENTRY_DIFFERENCES = "ENTRY_DIFFERENCES";

    /** The event of the id, or null. */
    public static GenWflCehCollEntryHistory getById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenWflCehCollEntryHistory row = GenWflCehCollEntryHistoryTable.getById(ctx, id);
            return (row == null || row.getCompanyId() != ctx.getCompanyId()) ? null : row;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * The events (GenWflCehCollEntryHistory) of the entry of the primary key in the company's area
     * of the name (whose workflow has the name), keyed by their place (Integer, 0 the oldest).
     */
    public static HashMap getColAreaEntryHistory(AustinContext ctx, String colAreaName, String wflName, String entryKey)
        throws AustinException
    {
        HashMap events = new HashMap();
        try
        {
            GenWflCehCollEntryHistory[] rows = GenWflCehCollEntryHistoryTable.getByEntry(ctx, ctx.getCompanyId(),
                colAreaName, entryKey);
            for (int i = 0; i < rows.length; i++)
            {
                events.put(Integer.valueOf(i), rows[i]);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return events;
    }

    /** Records an event of the entry of the primary key at the step path, by the user, with the named data (or none). */
    static void record(AustinContext ctx, ICollaborationArea area, IWorkflow workflow, String entryKey, String stepPath,
                       String userName, String event, Map data) throws AustinException
    {
        try
        {
            GenWflCehCollEntryHistoryTable.insert(ctx, new GenWflCehCollEntryHistory(GenTable.nextId(ctx, "seq_wfl_ceh"),
                ctx.getCompanyId(), area.getName(), (workflow == null) ? null : workflow.getName(), entryKey, stepPath,
                userName, event, new Date(), flatten(data)));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The named values flattened (Attributes), as Attributes.unflatten reads them back. */
    static String flatten(Map data)
    {
        Attributes attributes = new Attributes();
        for (Iterator it = (data == null) ? null : data.entrySet().iterator(); it != null && it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            attributes.addToValues((String) e.getKey(), e.getValue());
        }
        return attributes.flatten();
    }
}
