/*
 * Tests the scheduler service with jobs stored directly by addJob: owned by Admin, with parameter
 * answer=42, one IMMEDIATE schedule and an optional service name. Runners are swapped into
 * ExecutableCache per executable and restored in finally. lastRun reads the newest row of
 * tsch_scc_completedschedules, and waitForEnd polls it until the status leaves RUNNING, so runs
 * are observed through that table and the status pages. The cases are a run held by a latch to
 * catch its running state, a throwing runner, an executable with null registered, a stop request,
 * the schedule page's enable and delete actions, and a job pinned to another scheduler service
 * that runs once reset to any.
 */
package elnerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.Schedule;

import common.appsvr.Browser;
import common.context.AustinContext;
import common.context.DBContext;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleTypeEnum;

/**
 * The scheduler service: an immediate schedule of a job becomes due, the job runs through the
 * runner registered for its executable, and the job's status and run pages show it running, with
 * its progress, and then completed or failed.
 */
class SchedulerTest
{
    /** Stores a job of the administrator with one immediate schedule; returns the job id. */
    private static int addJob(ExecutableEnum executable, String description) throws Exception
    {
        // A null service name leaves the job to any scheduler service.
        return addJob(executable, description, null);
    }

    /** As addJob, for a job that may run only on the scheduler service of the name. */
    private static int addJob(ExecutableEnum executable, String description, String runOnSvc) throws Exception
    {
        AustinContext ctx = new AustinContext();
        try
        {
            // The row of the Admin user having a password gives user id and company id.
            String[] admin = ctx.getDBContext().executeQuery(
                "select scu_user_id, scu_company_id from tsec_scu_user where scu_username = 'Admin' and scu_password is not null")[0];
            Job job = new Job(ctx, executable, description, Integer.parseInt(admin[0]), Integer.parseInt(admin[1]), 'N');
            // The runner reads this parameter back, which yields "answer 42" in its return value.
            job.addParam("answer", "42");
            job.setRunOnSvc(runOnSvc);
            // The schedule is passed with id -1 and described as the job description plus "
            // schedule", e.g. "Test job schedule", which the popup shows later.
            job.addSchedule(new Schedule(ctx, -1, description + " schedule", ScheduleTypeEnum.IMMEDIATE_ENUM));
            // Job, parameter and schedule are stored here; the tests then wait only for the
            // scheduler's effects.
            job.insertToDb();
            return job.getJobId();
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }

    /**
     * Returns status, return value, progress, schedule id and index of the run with the highest
     * scc_index, or null when the job has not run yet.
     */
    private static String[] lastRun(int jobId) throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            String[][] rows = db.executeQuery("select scc_status, scc_return_value, scc_progress, scc_schedule_id, scc_index"
                + " from tsch_scc_completedschedules where scc_job_id = " + jobId + " order by scc_index desc");
            return (rows.length == 0) ? null : rows[0];
        }
        finally
        {
            db.cleanUp();
        }
    }

    /**
     * Polls every 100 ms, up to 100 times (about 10 seconds), and returns the newest run once it
     * exists and is not RUNNING; otherwise fails with an AssertionError naming the job.
     */
    private static String[] waitForEnd(int jobId) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            String[] run = lastRun(jobId);
            if (run != null && !"RUNNING".equals(run[0]))
            {
                return run;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("job " + jobId + " did not end");
    }

    @Test
    void dueJobRunsThroughItsRunnerAndItsStatusIsShown() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        // The latch holds the runner between its two progress steps, so the test can inspect the
        // running state; one countDown releases it.
        CountDownLatch release = new CountDownLatch(1);
        JobRunner runner = (ctx, job, run) ->
        {
            run.setProgress(1, 2, "halfway");
            run.log("waiting for the test");
            // The 10 second limit lets the run end even if the test fails before releasing it.
            release.await(10, TimeUnit.SECONDS);
            run.setProgress(2, 2, "all done");
            // Joins the job's parameter with the user of the run's context, e.g. "answer 42 for
            // Admin".
            return "answer " + job.getParam("answer") + " for " + ctx.getSecurityContext().getUsername();
        };
        JobRunner failing = (ctx, job, run) ->
        {
            // The exception's message becomes the run's return value with status ERROR, as
            // asserted later.
            throw new IllegalStateException("the runner broke");
        };
        // Both former runners are kept so finally can put them back.
        JobRunner former = ExecutableCache.getRunner(ExecutableEnum.CCMUPDATEITEMS_ENUM);
        JobRunner formerFailing = ExecutableCache.getRunner(ExecutableEnum.IMPORTCOMPANYENV_ENUM);
        ExecutableCache.register(ExecutableEnum.CCMUPDATEITEMS_ENUM, runner);
        ExecutableCache.register(ExecutableEnum.IMPORTCOMPANYENV_ENUM, failing);
        try
        {
            int jobId = addJob(ExecutableEnum.CCMUPDATEITEMS_ENUM, "Test job");
            // Polls up to about 10 seconds until JobStatus reports the job running; the runner is
            // then blocked on the latch, so the page shows 1 / 2 halfway and no end time.
            for (int i = 0; i < 100 && JobStatus.getRunningByJobId(jobId) == null; i++)
            {
                Thread.sleep(100);
            }
            assertNotNull(JobStatus.getRunningByJobId(jobId));
            String running = browser.get("/elnerex/schedule_popup.jsp?job_id=" + jobId).body();
            assertTrue(running.contains("Test job") && running.contains("Running") && running.contains("1 / 2 halfway")
                && !running.contains("End time"), running);
            // Releasing lets the runner set 2 of 2 and return.
            release.countDown();

            String[] run = waitForEnd(jobId);
            assertEquals("COMPLETED", run[0]);
            assertEquals("answer 42 for Admin", run[1]);
            // The progress column holds one tab-separated entry per setProgress call (current,
            // total, message), e.g. "\t1\t2\thalfway".
            assertTrue(run[2].contains("\t1\t2\thalfway") && run[2].contains("\t2\t2\tall done"), run[2]);
            String done = browser.get("/elnerex/schedule_popup.jsp?sch_id=" + run[3]).body();
            assertTrue(done.contains("Test job schedule") && done.contains("Completed") && done.contains("answer 42 for Admin"), done);
            // Index of the newest run, which with the job and schedule ids addresses the run on
            // the progress and debug pages.
            String index = lastRun(jobId)[4];
            String progress = browser.post("/elnerex/schedule_run_progress_info.jsp", "job_id", "" + jobId, "sch_id", run[3],
                "sch_index", index).body();
            assertTrue(progress.contains("halfway") && progress.contains("all done"), progress);
            String debug = browser.post("/elnerex/schedule_run_debug_info.jsp", "job_id", "" + jobId, "sch_id", run[3],
                "sch_index", index).body();
            // Text written with run.log appears on the debug page.
            assertTrue(debug.contains("waiting for the test"), debug);

            DBContext db = new DBContext();
            try
            {
                // an immediate schedule runs once: afterwards it is disabled and due no more
                assertEquals("D", db.executeQuery("select sch_enabled from tsch_sch_schedule where sch_schedule_id = " + run[3])[0][0]);
                assertEquals(null, db.executeQuery("select sch_next_running_time from tsch_sch_schedule where sch_schedule_id = " + run[3])[0][0]);
            }
            finally
            {
                db.cleanUp();
            }

            String console = browser.get("/elnerex/job_console.jsp").body();
            assertTrue(console.contains("Test job") && console.contains(ExecutableEnum.CCMUPDATEITEMS_ENUM.toString()) && console.contains("Completed"), console);

            // This job runs through the failing runner registered above.
            int failedId = addJob(ExecutableEnum.IMPORTCOMPANYENV_ENUM, "Failing job");
            String[] failed = waitForEnd(failedId);
            assertEquals("ERROR", failed[0]);
            assertEquals("the runner broke", failed[1]);
            String runs = browser.get("/elnerex/complete_status.jsp?job_id=" + failedId).body();
            assertTrue(runs.contains("Failing job") && runs.contains("Error") && runs.contains("the runner broke"), runs);
            String completed = browser.get("/elnerex/schedulestatus.jsp").body();
            // The default status list shows the completed run but not the errored one; filtering
            // by ERROR shows the reverse.
            assertTrue(completed.contains("answer 42 for Admin") && !completed.contains("the runner broke"), completed);
            String errors = browser.get("/elnerex/schedulestatus.jsp?srch_by_state=ERROR").body();
            assertTrue(errors.contains("the runner broke") && !errors.contains("answer 42 for Admin"), errors);
        }
        finally
        {
            // Counting down again in finally keeps the runner from waiting the full 10 seconds
            // when an assertion failed before the release; on a latch already at zero it has no
            // effect.
            release.countDown();
            ExecutableCache.register(ExecutableEnum.CCMUPDATEITEMS_ENUM, former);
            ExecutableCache.register(ExecutableEnum.IMPORTCOMPANYENV_ENUM, formerFailing);
        }
    }

    @Test
    void runsWithoutRunnerOrStoppedAreRecordedAsErrors() throws Exception
    {
        JobRunner formerNone = ExecutableCache.getRunner(ExecutableEnum.AGGREGATEUPDATEITEMS_ENUM);
        JobRunner formerLong = ExecutableCache.getRunner(ExecutableEnum.CTR_DELETE_ENUM);
        // With null registered for this executable, its run ends as ERROR with a message starting
        // "No runner is registered".
        ExecutableCache.register(ExecutableEnum.AGGREGATEUPDATEITEMS_ENUM, null);
        ExecutableCache.register(ExecutableEnum.CTR_DELETE_ENUM, (ctx, job, run) ->
        {
            // isStopRequested is checked at every 100 ms step, so a stop ends the loop early; left
            // alone it runs about 10 seconds and returns "ran to the end".
            for (int i = 0; i < 100 && !run.isStopRequested(); i++)
            {
                run.setProgress(i, 100, "step");
                Thread.sleep(100);
            }
            return "ran to the end";
        });
        try
        {
            Browser browser = new Browser();
            browser.loginAdmin();
            String[] none = waitForEnd(addJob(ExecutableEnum.AGGREGATEUPDATEITEMS_ENUM, "Job without runner"));
            assertEquals("ERROR", none[0]);
            assertTrue(none[1].startsWith("No runner is registered"), none[1]);

            int longId = addJob(ExecutableEnum.CTR_DELETE_ENUM, "Long job");
            for (int i = 0; i < 100 && JobStatus.getRunningByJobId(longId) == null; i++)
            {
                Thread.sleep(100);
            }
            // The stop page takes the schedule id of the job's current run, read from the first
            // JobStatus entry.
            String stop = browser.post("/elnerex/schedule_stop.jsp", "schedule_id",
                "" + JobStatus.getRunningByJobId(longId)[0].getScheduleId()).body();
            assertTrue(stop.contains("Stop schedule"), stop);
            String[] stopped = waitForEnd(longId);
            assertEquals("ERROR", stopped[0]);
            // A stopped run is recorded as ERROR with return value Stopped, not the runner's own
            // return string.
            assertEquals("Stopped", stopped[1]);
        }
        finally
        {
            ExecutableCache.register(ExecutableEnum.AGGREGATEUPDATEITEMS_ENUM, formerNone);
            ExecutableCache.register(ExecutableEnum.CTR_DELETE_ENUM, formerLong);
        }
    }

    @Test
    void immediateScheduleCannotBeEnabledAgainButCanBeDeleted() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        int jobId = addJob(ExecutableEnum.AGGREGATEUPDATEITEMS_ENUM, "Job of the schedule page");
        // Index 3 of the run row is the schedule id; only the run's end matters here, not its
        // outcome.
        String scheduleId = waitForEnd(jobId)[3];
        String enable = browser.post("/elnerex/schedule.jsp", "doit", "enable", "job_id", "" + jobId, "sch_id", scheduleId).body();
        // The immediate schedule, disabled after its run, refuses being enabled again.
        assertTrue(enable.contains("Schedule status cannot be modified"), enable);
        String delete = browser.post("/elnerex/schedule.jsp", "doit", "delete", "job_id", "" + jobId, "sch_id", scheduleId).body();
        assertTrue(delete.contains("Schedule deleted successfully"), delete);
        DBContext db = new DBContext();
        try
        {
            // The count of 0 shows the delete removed the job's only schedule.
            assertEquals("0", db.executeQuery("select count(*) from tsch_sch_schedule where sch_job_id = " + jobId)[0][0]);
        }
        finally
        {
            db.cleanUp();
        }
    }

    @Test
    void jobForAnotherSchedulerRunsOnceSetToRunOnAny() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        JobRunner former = ExecutableCache.getRunner(ExecutableEnum.ROLLBACK_ENUM);
        ExecutableCache.register(ExecutableEnum.ROLLBACK_ENUM, (ctx, job, run) -> "ran here");
        try
        {
            // The job names a scheduler service other than the one running the tests.
            int jobId = addJob(ExecutableEnum.ROLLBACK_ENUM, "Job for elsewhere", "scheduler_of_another_host");
            Thread.sleep(3000);
            // After 3 seconds there is still no run row, so the job was not taken by this
            // scheduler.
            assertEquals(null, lastRun(jobId));
            // An empty run_on_svc resets the job to any scheduler, after which it is run here.
            String page = browser.post("/elnerex/job_details.jsp", "doit", "change_run_on_svc", "job_id", "" + jobId,
                "run_on_svc", "").body();
            assertTrue(page.contains("Job for elsewhere") && page.contains("Job reset to run on any scheduler"), page);
            // The return value shows the runner registered in this test ran the job.
            assertEquals("ran here", waitForEnd(jobId)[1]);
        }
        finally
        {
            ExecutableCache.register(ExecutableEnum.ROLLBACK_ENUM, former);
        }
    }
}
