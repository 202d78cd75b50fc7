/*
 * Exposes a stored queue row through the IMsgQueue interface. A null description or sync script
 * path reads as "", and the protocol is turned from its stored database name into the enum. Both
 * map lookups go through the context the queue was made with, and each wraps an SQLException in an
 * AustinException.
 */
package com.ibm.ccd.connectivity.common;

import java.sql.SQLException;

import com.ibm.ccd.connectivity.interfaces.IMsgQueue;

import common.context.AustinContext;
import common.enum_.gen.MsgQueueProtocolEnum;
import common.error.AustinException;
import common.gendb.GenQueMquQueue;
import common.gendb.GenQueQmmQueueMessageMap;
import common.gendb.GenQueQmmQueueMessageMapTable;
import common.gendb.GenQueQtmQueTypeMessageMap;
import common.gendb.GenQueQtmQueTypeMessageMapTable;

/** A message queue as stored in tque_mqu_queue, read through the context it was found with. */
public class MsgQueue implements IMsgQueue
{
    private final AustinContext ctx;
    private final GenQueMquQueue row;

    /**
     * Package-private, so only code of this package can make one, from a row it has already read.
     */
    MsgQueue(AustinContext ctx, GenQueMquQueue row)
    {
        this.ctx = ctx;
        this.row = row;
    }

    public int getId()
    {
        return row.getQueueId();
    }

    public String getName()
    {
        return row.getName();
    }

    public String getDesc()
    {
        return (row.getDesc() == null) ? "" : row.getDesc();
    }

    public MsgQueueProtocolEnum getProtocol()
    {
        return MsgQueueProtocolEnum.getEnumFromDbName(row.getProtocol());
    }

    public String getSyncScriptPath()
    {
        return (row.getSyncScriptPath() == null) ? "" : row.getSyncScriptPath();
    }

    /**
     * The lookup uses the row's protocol, not its id, so every queue of the same protocol gets the
     * same type messages.
     */
    public GenQueQtmQueTypeMessageMap[] getTypeMessages() throws AustinException
    {
        try
        {
            return GenQueQtmQueTypeMessageMapTable.getByQueueType(ctx, row.getProtocol());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Unlike the type messages, these maps belong to this queue alone, found by its id.
     */
    public GenQueQmmQueueMessageMap[] getQueueMessages() throws AustinException
    {
        try
        {
            return GenQueQmmQueueMessageMapTable.getByQueue(ctx, row.getQueueId());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
