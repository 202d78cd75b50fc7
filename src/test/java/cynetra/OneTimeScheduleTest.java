/*
 * Checks the scheduler against an aggregate update job. The test stores a script in the docstore
 * and makes the job on the aggregate update page. It then adds two one-time schedules through
 * schedule(), disables one, and polls the completed-schedules table through runs(). Timing rests
 * on wall-clock sleeps counted from when each schedule was added.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import common.appsvr.Browser;

/**
 * A one-time schedule of an aggregate update job, added on update_schedule (type, start, description),
 * runs at its start and not before; one disabled on the schedule page does not run.
 */
class OneTimeScheduleTest
{
    private static final String PAGE = "/elnerex/update_schedule.jsp";

    /** Adds a one-time schedule of the job starting in the seconds given; its id. */
    private static String schedule(Browser b, String jobId, int seconds, String description) throws Exception
    {
        // The start is formatted in GMT down to the second, so a start only a few seconds ahead
        // keeps its seconds.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        b.post(PAGE, "edit", "new", "job_id", jobId);
        String details = b.post(PAGE, "sbm_step", "0", "sbm_doit", "select", "sbm_value", "ONE_TIME").body();
        assertTrue(details.contains("Start time (MM-dd-yyyy HH:mm)"), details);
        // seconds * 1000L is long arithmetic, so the millisecond offset is not computed in int.
        b.post(PAGE, "sbm_step", "1", "sbm_doit", "select", "sbm_value", format.format(new Date(System.currentTimeMillis() + seconds * 1000L)));
        String saved = b.post(PAGE, "sbm_step", "2", "sbm_doit", "select", "sbm_value", description).body();
        assertTrue(saved.contains("Schedule information updated successfully"), saved);
        // The id is looked up by description, so each schedule needs its own description.
        return Browser.value("select sch_schedule_id from tsch_sch_schedule where sch_description = '" + description + "'");
    }

    private static String runs(String schId) throws Exception
    {
        // One row per completed run of the schedule; the count comes back as text and is compared
        // with "0" and "1".
        return Browser.value("select count(*) from tsch_scc_completedschedules where scc_schedule_id = " + schId);
    }

    @Test
    void oneTimeScheduleRunsAtItsStartAndADisabledOneDoesNot() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String ctgId = VersionsTest.catalog(b, "SchCat", VersionsTest.hierarchy(b, "SchTree"));
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // Stores the script Touch for the job to run. BigInteger with signum 1 reads the UTF-8
        // bytes as one unsigned number, and %x writes its hex digits for the X'' literal.
        Browser.update("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path, dfl_content) values (" + cmp
            + ", '/scripts/type_16/Touch', X'" + String.format("%x", new java.math.BigInteger(1, "out.println('x');".getBytes("UTF-8"))) + "')");
        String page = "/cynetra/cat_aggregate_update.jsp";
        b.get(page);
        b.post(page, "sbm_step", "0", "sbm_doit", "select", "sbm_value", ctgId);
        b.post(page, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "-1");
        b.post(page, "sbm_step", "2", "sbm_doit", "select", "sbm_value", "Touch");
        // The newest job of that executable, which is the one the three steps above made.
        String jobId = Browser.value("select max(scj_job_id) from tsch_scj_job where scj_executable = 'AGGREGATEUPDATEITEMS'");

        String timed = schedule(b, jobId, 5, "In five seconds");
        String disabled = schedule(b, jobId, 5, "Disabled at once");
        String shown = b.post("/elnerex/schedule.jsp", "job_id", jobId, "doit", "disable", "sch_id", disabled).body();
        assertTrue(shown.contains("Schedule disabled successfully") && shown.contains("One time, "), shown);
        // Two seconds in, both starts are still about three seconds away.
        Thread.sleep(2000);
        assertEquals("0", runs(timed), "not before its start");
        // Polls every 100 ms, at most 100 times, which gives the timed run about ten more seconds
        // to appear.
        for (int i = 0; i < 100 && "0".equals(runs(timed)); i++)
        {
            Thread.sleep(100);
        }
        assertEquals("1", runs(timed));
        // By now the disabled schedule's start, set just after the timed one's, has passed as
        // well.
        Thread.sleep(3000);
        assertEquals("0", runs(disabled));
        assertEquals("D", Browser.value("select sch_enabled from tsch_sch_schedule where sch_schedule_id = " + timed), "it runs once");
    }
}
