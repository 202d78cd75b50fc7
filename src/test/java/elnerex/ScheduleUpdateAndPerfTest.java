/*
 * Tests the schedule editor and the run performance page. addJob stores a job for Admin with no
 * schedule. The first test swaps in a runner for CTR_ROLLBACK_ENUM that records one perf-log
 * section. It then walks update_schedule.jsp through its steps: open for the job, pick IMMEDIATE
 * at step 0, give the description at step 2. Finally it polls the completed-runs table and the
 * perf page, and restores the former runner in finally. The second test sends a description with
 * markup and checks that no schedule row is stored.
 */
package elnerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;

import common.appsvr.Browser;
import common.context.AustinContext;
import common.context.DBContext;
import common.enum_.gen.ExecutableEnum;

/**
 * A job's schedule added through update_schedule (type, then description), which the scheduler then
 * runs; the run's performance information (its perf log, stored as the run's profile) is shown.
 */
class ScheduleUpdateAndPerfTest
{

    /** Stores a job of the administrator without schedules; returns its id. */
    private static int addJob(ExecutableEnum executable, String description) throws Exception
    {
        // The context's database connection is released in finally through cleanUp.
        AustinContext ctx = new AustinContext();
        try
        {
            // The row of the Admin user having a password gives user id and company id, parsed to
            // ints for the Job.
            String[] admin = Browser.query("select scu_user_id, scu_company_id from tsec_scu_user where scu_username = 'Admin'"
                + " and scu_password is not null")[0];
            Job job = new Job(ctx, executable, description, Integer.parseInt(admin[0]), Integer.parseInt(admin[1]), 'N');
            // Stored with no schedule, so the job's only schedule is the one the page steps below
            // add.
            job.insertToDb();
            return job.getJobId();
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }

    @Test
    void scheduleAddedThroughUpdateScheduleRunsAndItsPerformanceIsShown() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        // The current runner is kept so finally can put it back; the replacement applies to every
        // job of this executable during the test.
        JobRunner former = ExecutableCache.getRunner(ExecutableEnum.CTR_ROLLBACK_ENUM);
        ExecutableCache.register(ExecutableEnum.CTR_ROLLBACK_ENUM, (JobRunner) (ctx, job, run) ->
        {
            // begin and end with the same label time one section of about 20 ms, which the perf
            // page later lists by that label.
            ctx.getPerfLog().begin("Load the items");
            Thread.sleep(20);
            ctx.getPerfLog().end("Load the items");
            return "done";
        });
        try
        {
            int jobId = addJob(ExecutableEnum.CTR_ROLLBACK_ENUM, "Perf job");
            // The three posts share the Browser's session: only the first names job_id, and the
            // sbm_step posts continue that editing state.
            String type = browser.post("/elnerex/update_schedule.jsp", "edit", "new", "job_id", "" + jobId).body();
            assertTrue(type.contains("Update schedule information") && type.contains("value='IMMEDIATE'"), type);
            String description = browser.post("/elnerex/update_schedule.jsp", "sbm_step", "0", "sbm_doit", "select",
                "sbm_value", "IMMEDIATE").body();
            // The description step offers None given as the default value.
            assertTrue(description.contains("Immediate") && description.contains("value='None given'"), description);
            String saved = browser.post("/elnerex/update_schedule.jsp", "sbm_step", "2", "sbm_doit", "select",
                "sbm_value", "Nightly refresh").body();
            assertTrue(saved.contains("Schedule information updated successfully"), saved);
            String[][] schedules = Browser.query("select sch_schedule_id, sch_type from tsch_sch_schedule where sch_job_id = " + jobId
                + " and sch_description = 'Nightly refresh'");
            // Exactly one schedule of this job carries the description, and it has type IMMEDIATE.
            assertEquals(1, schedules.length);
            assertEquals("IMMEDIATE", schedules[0][1]);
            String shown = browser.post("/elnerex/schedule.jsp", "job_id", "" + jobId, "doit", "view").body();
            assertTrue(shown.contains("Nightly refresh"), shown);

            String[][] run = null;
            // run is null at first, so the loop polls up to 100 times at 100 ms until a run row
            // exists and is no longer RUNNING.
            for (int i = 0; i < 100 && (run == null || run.length == 0 || "RUNNING".equals(run[0][1])); i++)
            {
                Thread.sleep(100);
                run = Browser.query("select scc_index, scc_status from tsch_scc_completedschedules where scc_job_id = " + jobId);
            }
            // The run's scc_index and the schedule id together identify the run for the perf page.
            assertEquals("COMPLETED", run[0][1]);
            String perf = null;
            // The page may not yet list the section when the run reads COMPLETED, so it is polled
            // up to 50 times at 100 ms.
            for (int i = 0; i < 50 && (perf == null || !perf.contains("Load the items")); i++)
            {
                Thread.sleep(100);
                perf = browser.post("/elnerex/schedule_run_perf_info.jsp", "job_id", "" + jobId, "sch_id", schedules[0][0],
                    "sch_index", run[0][0]).body();
            }
            // The header joins the executable's db value and the job description, as
            // Executable::<db>::Perf job.
            assertTrue(perf.contains("Executable::" + ExecutableEnum.CTR_ROLLBACK_ENUM.db + "::Perf job")
                && perf.contains("Load the items"), perf);
        }
        finally
        {
            // Restored in finally so a failed assertion does not leave the test runner registered.
            ExecutableCache.register(ExecutableEnum.CTR_ROLLBACK_ENUM, former);
        }
    }

    @Test
    void refusedDescriptionStoresNoSchedule() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        int jobId = addJob(ExecutableEnum.CTR_ROLLBACK_ENUM, "Job of a refused schedule");
        browser.post("/elnerex/update_schedule.jsp", "edit", "new", "job_id", "" + jobId);
        browser.post("/elnerex/update_schedule.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "IMMEDIATE");
        String refused = browser.post("/elnerex/update_schedule.jsp", "sbm_step", "2", "sbm_doit", "select",
            "sbm_value", "<b>night</b>").body();
        // The markup description is refused, and the page shows the value field again.
        assertTrue(!refused.contains("updated successfully") && refused.contains("sbm_value"), refused);
        // A count of 0 shows that neither step stored a schedule.
        assertEquals("0", Browser.query("select count(*) from tsch_sch_schedule where sch_job_id = " + jobId)[0][0]);
    }
}
