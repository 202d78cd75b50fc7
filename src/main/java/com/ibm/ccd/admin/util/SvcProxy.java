package com.ibm.ccd.admin.util;

import com.ibm.ccd.admin.common.AdminSvc;

/** A handle on a service found by its full name, telling its short name and type. */
public class SvcProxy
{
    private final String fullName;
    private final AdminSvc svc;

    public SvcProxy(String fullName)
    {
        this.fullName = fullName;
        this.svc = AdminSvc.get(fullName);
    }

    public String getFullName()
    {
        return fullName;
    }

    public String getShortName()
    {
        return (svc == null) ? fullName : svc.getShortName();
    }

    /** The service's type name (an AdminSvcTypeEnum's text); null for a service that is not there. */
    public String getType()
    {
        return (svc == null) ? null : svc.getType().getNonLocalizedString();
    }
}
