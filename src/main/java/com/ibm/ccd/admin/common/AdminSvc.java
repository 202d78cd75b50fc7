package com.ibm.ccd.admin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import common.enum_.gen.AdminSvcTypeEnum;

/**
 * A service of the program, run in the program's own process: it has a short name, a type, a
 * status, and check, start and stop. The class also keeps the registry of the services that the
 * start class registers, by short name, through which the administration reaches them.
 */
public abstract class AdminSvc
{
    private static final Map<String, AdminSvc> SERVICES = new LinkedHashMap<String, AdminSvc>();

    private final String shortName;
    private final AdminSvcTypeEnum type;

    protected AdminSvc(String shortName, AdminSvcTypeEnum type)
    {
        this.shortName = shortName;
        this.type = type;
    }

    public String getShortName()
    {
        return shortName;
    }

    public AdminSvcTypeEnum getType()
    {
        return type;
    }

    /** Starts the service; does nothing when it runs already. */
    public abstract void start();

    /** Stops the service; does nothing when it is stopped already. */
    public abstract void stop();

    /** True while the service runs. */
    public abstract boolean check();

    /** The status in words, as long as the service can tell it. */
    public abstract String getStatus();

    /** Asks the work of the service's thread with the index to stop; false when the service has no such thread. */
    public boolean stopThread(int index)
    {
        return false;
    }

    // ------------------------------------------------------------------ the registry

    /** Adds the service to the registry (replacing one of the same short name). */
    public static synchronized void register(AdminSvc svc)
    {
        SERVICES.put(svc.getShortName(), svc);
    }

    /** The registered service with the short name; null if none has it. */
    public static synchronized AdminSvc get(String shortName)
    {
        return (shortName == null) ? null : SERVICES.get(shortName);
    }

    /** The registered services, in the order they were registered. */
    public static synchronized ArrayList<AdminSvc> getAll()
    {
        return new ArrayList<AdminSvc>(SERVICES.values());
    }
}
