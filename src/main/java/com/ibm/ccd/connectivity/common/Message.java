package com.ibm.ccd.connectivity.common;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenQueMsgMessage;

/** A message of a queue as scripts see it (the current_message variable): its id and content. */
public class Message
{
    private final AustinContext ctx;
    private final GenQueMsgMessage row;

    public Message(AustinContext ctx, GenQueMsgMessage row)
    {
        this.ctx = ctx;
        this.row = row;
    }

    public int getId()
    {
        return row.getMessageId();
    }

    /** The message's content as text; "" when it has none. */
    public String getContent() throws AustinException
    {
        if (row.getDocPath() == null || row.getDocPath().length() == 0)
        {
            return "";
        }
        return ctx.getDocStoreMgr().get(row.getDocPath()).getContent();
    }
}
