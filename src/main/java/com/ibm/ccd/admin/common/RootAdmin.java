package com.ibm.ccd.admin.common;

import java.net.InetAddress;

import org.eclipse.jetty.server.Server;

import com.ibm.ccd.admin.util.RMIUtils;
import com.ibm.ccd.admin.util.RemoteValue;
import com.ibm.ccd.scheduler.common.SchedulerService;

import common.enum_.gen.AdminCmdEnum;
import common.enum_.gen.AdminSvcTypeEnum;
import common.logger.Logger;
import common.util.Configuration;

/**
 * The administration of the program's services: registers and starts them at start (all in the one
 * process), and carries out the commands (check, status, start, stop, abort, stop a thread) on a
 * service by its short name, answering with a RemoteValue. There is no other host; starting a
 * service on another host answers an error.
 */
public class RootAdmin
{
    private static final Logger LOG = Logger.getLogger("admin");

    /** Registers the program's services and starts them; the start class calls it once the server runs. */
    public static void startServices(Server appServer)
    {
        AdminSvc.register(new AppSvr(appServer));
        AdminSvc.register(new SchedulerSvc());
        AdminSvc.register(new com.ibm.ccd.connectivity.common.QueueManagerSvc());
        AdminSvc.register(new common.event.EventProcessorSvc());
        AdminSvc.register(new com.ibm.ccd.workflow.common.WorkflowEngineSvc());
        AdminSvc.register(new SvcShell(AdminSvcTypeEnum.ADMIN_ENUM.getNonLocalizedString(), AdminSvcTypeEnum.ADMIN_ENUM));
        for (AdminSvc svc : AdminSvc.getAll())
        {
            svc.start();
        }
    }

    /** Stops the program's services but the application server, which the start class stops itself. */
    public static void stopServices()
    {
        for (AdminSvc svc : AdminSvc.getAll())
        {
            if (!(svc instanceof AppSvr))
            {
                svc.stop();
            }
        }
    }

    /** Carries out the command on the service with the short name. */
    public static RemoteValue execCmdOnSvc(String svcName, AdminCmdEnum cmd)
    {
        return execCmdOnSvc(svcName, cmd, null, null, -1);
    }

    /**
     * Carries out the command on the service with the short name. Starting takes the host (which
     * must be this machine) and the type the service must have; when no name is given, the
     * service of the type is started. Stopping a thread takes the thread's index as the number.
     */
    public static RemoteValue execCmdOnSvc(String svcName, AdminCmdEnum cmd, String host, AdminSvcTypeEnum type,
        int number)
    {
        try
        {
            if (AdminCmdEnum.START_ENUM == cmd && !isThisHost(host))
            {
                return new RemoteValue(false, "Services run only on this host, not on " + host);
            }
            AdminSvc svc = find(svcName, type);
            if (svc == null)
            {
                return new RemoteValue(false, "There is no service " + describe(svcName, type) + " in this program");
            }
            String name = svc.getShortName();
            if (AdminCmdEnum.CHECK_ENUM == cmd)
            {
                boolean running = svc.check();
                return new RemoteValue(running, name + (running ? " is running" : " is stopped"));
            }
            if (AdminCmdEnum.STATUS_ENUM == cmd)
            {
                return new RemoteValue(svc.check(), name + ": " + svc.getStatus());
            }
            if (AdminCmdEnum.START_ENUM == cmd)
            {
                if (svc.check())
                {
                    return new RemoteValue(true, name + " is running already");
                }
                svc.start();
                return new RemoteValue(svc.check(), name + (svc.check() ? " started" : " did not start"));
            }
            if (AdminCmdEnum.STOP_ENUM == cmd || AdminCmdEnum.ABORT_ENUM == cmd)
            {
                if (!svc.check())
                {
                    return new RemoteValue(true, name + " is stopped already");
                }
                svc.stop();
                return new RemoteValue(!svc.check(), name + (svc.check() ? " did not stop" : " stopped"));
            }
            if (AdminCmdEnum.STOP_THREAD_ENUM == cmd)
            {
                return svc.stopThread(number)
                    ? new RemoteValue(true, "Thread " + number + " of " + name + " is asked to stop")
                    : new RemoteValue(false, name + " runs nothing in thread " + number);
            }
            return new RemoteValue(false, "Unknown command " + ((cmd == null) ? null : cmd.getNonLocalizedString()));
        }
        catch (UnsupportedOperationException e)
        {
            return new RemoteValue(false, e.getMessage());
        }
        catch (RuntimeException e)
        {
            LOG.error("command on service " + svcName, e);
            return new RemoteValue(false, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }
    }

    /** The service with the name (of the type, if one is given), or the one service of the type when no name is given. */
    private static AdminSvc find(String svcName, AdminSvcTypeEnum type)
    {
        if (svcName != null && svcName.trim().length() > 0)
        {
            AdminSvc svc = AdminSvc.get(svcName.trim());
            return (svc == null || (type != null && svc.getType() != type)) ? null : svc;
        }
        if (type != null)
        {
            for (AdminSvc svc : AdminSvc.getAll())
            {
                if (svc.getType() == type)
                {
                    return svc;
                }
            }
        }
        return null;
    }

    private static String describe(String svcName, AdminSvcTypeEnum type)
    {
        String name = (svcName == null) ? "" : svcName.trim();
        return (type == null) ? name : (name + " of type " + type.getNonLocalizedString()).trim();
    }

    /** True for no host, and for the names and addresses of this machine. */
    private static boolean isThisHost(String host)
    {
        if (host == null || host.trim().length() == 0)
        {
            return true;
        }
        for (String own : RMIUtils.getListOfHosts())
        {
            if (own.equalsIgnoreCase(host.trim()))
            {
                return true;
            }
        }
        try
        {
            InetAddress address = InetAddress.getByName(host.trim());
            return address.isLoopbackAddress() || address.equals(InetAddress.getLocalHost());
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** The application server: runs while the program serves its pages; it stops only with the program. */
    private static class AppSvr extends AdminSvc
    {
        private final Server server;

        AppSvr(Server server)
        {
            super(Configuration.getValue("service_name", AdminSvcTypeEnum.APPSVR_ENUM.getNonLocalizedString()),
                AdminSvcTypeEnum.APPSVR_ENUM);
            this.server = server;
        }

        public void start()
        {
        }

        public void stop()
        {
            throw new UnsupportedOperationException(getShortName()
                + " serves these pages; it stops only when the program stops");
        }

        public boolean check()
        {
            return server.isStarted();
        }

        public String getStatus()
        {
            return check() ? "running, " + server.getThreadPool().getThreads() + " threads" : "stopped";
        }
    }

    /** The scheduler service. */
    private static class SchedulerSvc extends AdminSvc
    {
        SchedulerSvc()
        {
            super(SchedulerService.SHORT_NAME, AdminSvcTypeEnum.SCHEDULER_ENUM);
        }

        public void start()
        {
            SchedulerService.getInstance().start();
        }

        public void stop()
        {
            SchedulerService.getInstance().stop();
        }

        public boolean check()
        {
            return SchedulerService.getInstance().check();
        }

        public String getStatus()
        {
            return SchedulerService.getInstance().getStatus();
        }

        public boolean stopThread(int index)
        {
            return SchedulerService.getInstance().stopThread(index);
        }
    }
}
