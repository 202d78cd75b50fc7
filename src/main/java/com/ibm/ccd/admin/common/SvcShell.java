package com.ibm.ccd.admin.common;

import common.enum_.gen.AdminSvcTypeEnum;

/**
 * The in-process shell of a service whose own work other parts give it: a thread of the program
 * with the service's short name that runs from start to stop. Subclasses put the service's work
 * into work(), which the thread calls once a second while the service runs.
 */
public class SvcShell extends AdminSvc
{
    private Thread thread;
    private volatile boolean running;

    public SvcShell(String shortName, AdminSvcTypeEnum type)
    {
        super(shortName, type);
    }

    public synchronized void start()
    {
        if (check())
        {
            return;
        }
        running = true;
        thread = new Thread(new Runnable()
        {
            public void run()
            {
                loop();
            }
        }, getShortName());
        thread.setDaemon(true);
        thread.start();
    }

    public void stop()
    {
        Thread t;
        synchronized (this)
        {
            if (thread == null)
            {
                return;
            }
            running = false;
            t = thread;
            thread = null;
        }
        t.interrupt();
        try
        {
            t.join(5000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized boolean check()
    {
        return running && thread != null && thread.isAlive();
    }

    public String getStatus()
    {
        return check() ? "running" : "stopped";
    }

    /** One round of the service's work; the shell has none. */
    protected void work()
    {
    }

    private void loop()
    {
        while (running)
        {
            work();
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // stop() wakes the thread up
            }
        }
    }
}
