package com.ibm.ccd.admin.util;

import java.util.ArrayList;

import com.ibm.ccd.admin.common.AdminSvc;

/**
 * Finds the program's services. They all run in the program's own process, so they are looked up
 * in the registry of the services, and their full name is their short name; the only host is this
 * machine.
 */
public class RMIUtils
{
    /** The full names of the registered services. */
    public static ArrayList<String> findSvcFullNames()
    {
        ArrayList<String> names = new ArrayList<String>();
        for (AdminSvc svc : AdminSvc.getAll())
        {
            names.add(svc.getShortName());
        }
        return names;
    }

    /** The hosts services can run on: this machine only. */
    public static String[] getListOfHosts()
    {
        return new String[] {"localhost"};
    }
}
