package com.ibm.ccd.admin.util;

import java.io.Serializable;

/** The answer of a service to an administration command: whether it went well, and the status in words. */
public class RemoteValue implements Serializable
{
    private final boolean status;
    private final String stringStatus;

    public RemoteValue(boolean status, String stringStatus)
    {
        this.status = status;
        this.stringStatus = stringStatus;
    }

    /** True when the command went well (for a check: when the service runs). */
    public boolean getStatus()
    {
        return status;
    }

    public String getStringStatus()
    {
        return stringStatus;
    }
}
