package com.ibm.ccd.connectivity.interfaces;

import common.enum_.gen.MsgQueueProtocolEnum;
import common.error.AustinException;
import common.gendb.GenQueQmmQueueMessageMap;
import common.gendb.GenQueQtmQueTypeMessageMap;

/** A message queue of a company: its name, description, protocol, processing script and message types. */
public interface IMsgQueue
{
    int getId();

    String getName();

    String getDesc();

    /** The protocol; null when the stored name is no protocol's. */
    MsgQueueProtocolEnum getProtocol();

    /** The document store path of the script that processes the queue's messages; "" for none. */
    String getSyncScriptPath();

    /** The message types that every queue of this queue's protocol has. */
    GenQueQtmQueTypeMessageMap[] getTypeMessages() throws AustinException;

    /** The message types of this queue itself. */
    GenQueQmmQueueMessageMap[] getQueueMessages() throws AustinException;
}
