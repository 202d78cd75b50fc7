/*
 * Tests the administrator's system pages over HTTP, plus scheduler and admin commands called
 * directly in the same JVM. The first test checks the settings, the login history, and six running
 * services. It then stops the scheduler and queues an immediate job with a stub runner, proving
 * the job stays unrun while the scheduler is stopped and completes once after restart. Its finally
 * block restarts the scheduler and restores the former runner whatever the outcome. The second
 * test calls RootAdmin.execCmdOnSvc for refused cases, then stops and restarts the workflow
 * engine, leaving it running.
 */
package brirono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.ccd.admin.common.RootAdmin;
import com.ibm.ccd.admin.util.RemoteValue;
import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ccd.scheduler.common.SchedulerService;

import common.appsvr.Browser;
import common.context.AustinContext;
import common.enum_.gen.AdminCmdEnum;
import common.enum_.gen.AdminSvcTypeEnum;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleTypeEnum;

/**
 * The system pages of the administrator: the settings files, the login history, the services'
 * status with stopping and starting the scheduler, and the vendor-only effective company page.
 */
class SystemStatusTest
{
    private static final String STATUS = "/brirono/adm_system_status.jsp";

    /**
     * Counts this job's completed runs and returns the count as text, e.g. "0" while the scheduler
     * is stopped.
     */
    private static String runs(AustinContext ctx, int jobId) throws Exception
    {
        return ctx.getDBContext().executeQuery("select count(*) from tsch_scc_completedschedules where scc_job_id = " + jobId
            + " and scc_status = 'COMPLETED'")[0][0];
    }

    @Test
    void systemPagesShowSettingsLoginsAndServicesAndTheSchedulerStopsAndStarts() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        // Signing out and back in gives the history one manual logout and one session still open.
        browser.get("/utils/signout.jsp");
        browser.loginAdmin();

        String settings = browser.get("/administration/adm_cfg_properties.jsp").body();
        assertTrue(settings.contains("common.properties") && settings.contains("first_company_code=acme"), settings);

        String history = browser.get("/administration/login_history_view.jsp").body();
        assertTrue(history.contains("Manual user logout") && history.contains("Still logged in") && history.contains("appsvr"), history);

        String status = browser.get(STATUS).body();
        for (String svc : new String[] {"appsvr", "scheduler", "queuemanager", "eventprocessor", "workflowengine", "admin"})
        {
            assertTrue(status.contains("[" + svc + "]") && status.contains(svc + " is running"), svc);
        }

        // The current runner is kept so the finally block can put it back.
        JobRunner former = ExecutableCache.getRunner(ExecutableEnum.CTR_ROLLBACK_ENUM);
        // The stub returns at once, so a run completes without doing any real work.
        ExecutableCache.register(ExecutableEnum.CTR_ROLLBACK_ENUM, (ctx, job, run) -> "done");
        AustinContext ctx = new AustinContext();
        try
        {
            assertTrue(browser.post(STATUS, "doit", "stop", "svc_checkbox", "scheduler").body().contains("scheduler stopped"));
            assertTrue(browser.get(STATUS).body().contains("scheduler is stopped"));
            String[] admin = ctx.getDBContext().executeQuery(
                "select scu_user_id, scu_company_id from tsec_scu_user where scu_username = 'Admin' and scu_password is not null")[0];
            Job job = new Job(ctx, ExecutableEnum.CTR_ROLLBACK_ENUM, "Waiting job", Integer.parseInt(admin[0]),
                Integer.parseInt(admin[1]), 'N');
            job.addSchedule(new Schedule(ctx, -1, "Waiting job schedule", ScheduleTypeEnum.IMMEDIATE_ENUM));
            job.insertToDb();
            // Commits so the scheduler's own connection can see the new job once it restarts.
            ctx.getDBContext().commit();
            // After three seconds with the scheduler stopped, the immediate job must still show no
            // completed run.
            Thread.sleep(3000);
            assertEquals("0", runs(ctx, job.getJobId()));

            String started = browser.post(STATUS, "doit", "new_svc", "svc_name", "scheduler", "svc_type", "scheduler",
                "svc_host", "localhost").body();
            assertTrue(started.contains("scheduler started") && started.contains("scheduler is running"), started);
            // Polls up to 100 times at 100 ms, about ten seconds, until the count leaves "0";
            // exactly one run must then be recorded.
            for (int i = 0; i < 100 && "0".equals(runs(ctx, job.getJobId())); i++)
            {
                Thread.sleep(100);
            }
            assertEquals("1", runs(ctx, job.getJobId()));
        }
        finally
        {
            // Starts the scheduler even when an assertion failed, so later tests do not meet it
            // stopped.
            SchedulerService.getInstance().start();
            ExecutableCache.register(ExecutableEnum.CTR_ROLLBACK_ENUM, former);
            ctx.getDBContext().cleanUp();
        }

        String vendorOnly = browser.post("/administration/adm_eff_company.jsp", "doit", "chg_eff",
            "req_eff_company_code", "acme").body();
        assertTrue(vendorOnly.contains("You do not have privilege to access this page."), vendorOnly);
    }

    @Test
    void servicesRefuseOtherHostsUnknownNamesAndStoppingTheServerOfThePages() throws Exception
    {
        // Ensures the server and its services are up before the commands are sent.
        Browser.port();
        // A start aimed at a host other than this one is refused, with a message saying so.
        RemoteValue other = RootAdmin.execCmdOnSvc("", AdminCmdEnum.START_ENUM, "otherhost.invalid",
            AdminSvcTypeEnum.SCHEDULER_ENUM, -1);
        assertFalse(other.getStatus());
        assertTrue(other.getStringStatus().contains("only on this host"));
        // The name "scheduler" given with the queue-manager type is refused.
        assertFalse(RootAdmin.execCmdOnSvc("scheduler", AdminCmdEnum.START_ENUM, "localhost",
            AdminSvcTypeEnum.QUEUEMANAGER_ENUM, -1).getStatus());
        // Stopping the server that serves the pages is refused, and it still answers the check.
        assertFalse(RootAdmin.execCmdOnSvc("appsvr", AdminCmdEnum.STOP_ENUM).getStatus());
        assertTrue(RootAdmin.execCmdOnSvc("appsvr", AdminCmdEnum.CHECK_ENUM).getStatus());
        assertFalse(RootAdmin.execCmdOnSvc("scheduler", AdminCmdEnum.STOP_THREAD_ENUM, null, null, 99).getStatus());

        // The workflow engine stops, fails the check, starts again under an empty name, and passes
        // the check.
        assertTrue(RootAdmin.execCmdOnSvc("workflowengine", AdminCmdEnum.STOP_ENUM).getStatus());
        assertFalse(RootAdmin.execCmdOnSvc("workflowengine", AdminCmdEnum.CHECK_ENUM).getStatus());
        assertTrue(RootAdmin.execCmdOnSvc("", AdminCmdEnum.START_ENUM, "localhost", AdminSvcTypeEnum.WORKFLOWENGINE_ENUM, -1)
            .getStatus());
        assertTrue(RootAdmin.execCmdOnSvc("workflowengine", AdminCmdEnum.CHECK_ENUM).getStatus());
    }
}
