/*
 * Checks that a query run by hand is written to the audit log and can be found again. It is found
 * through the search page by user and date range, on the monthly calendar page, and on the event
 * detail page. Dates are sent in MM-dd-yyyy form and are taken from today.
 */
package alerts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.jupiter.api.Test;

class AuditSearchTest
{
    @Test
    void aQueryRunByHandIsFoundByDateAndUserAndShowsInItsDetailsAndTheCalendar() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 4711 from dual");
        String[] row;
        DBContext db = new DBContext();
        try
        {
            // Takes the first audit row whose description is exactly the traced query; its id and
            // user id drive the searches below.
            row = db.executeQuery("select alo_id, alo_user_id from taud_alo_audit_log where alo_event_name = 'DB_QUERY_EXECUTED'"
                + " and alo_description = 'select 4711 from dual'")[0];
        }
        finally
        {
            db.cleanUp();
        }
        SimpleDateFormat input = new SimpleDateFormat("MM-dd-yyyy");
        Calendar today = Calendar.getInstance();
        String from = input.format(today.getTime());
        // Both ends of the range are today, so the query just run falls inside it.
        String to = from;

        String page = admin.post("/alerts/aud_search.jsp", "doit", "srch_audit_log", "srch_userid", row[1],
            "srch_from_date", from, "srch_to_date", to).body();
        assertTrue(page.contains("A database query was executed") && page.contains("select 4711 from dual"), page);
        // A user id with no events, over the same range, must find nothing.
        page = admin.post("/alerts/aud_search.jsp", "doit", "srch_audit_log", "srch_userid", "99999",
            "srch_from_date", from, "srch_to_date", to).body();
        assertTrue(page.contains("No events found") && !page.contains("select 4711"), page);

        // Calendar.MONTH counts from 0, so in March "2" is sent; the page is given this zero-based
        // month.
        page = admin.post("/garvitix/supplier_history.jsp", "doit", "1", "month", "" + today.get(Calendar.MONTH),
            "year", "" + today.get(Calendar.YEAR), "dbq_events", "DB_QUERY_EXECUTED").body();
        assertTrue(page.contains("openEvtDetails(" + row[0] + ")"), page);
        assertTrue(admin.get("/garvitix/event_details.jsp?alo_id=" + row[0]).body().contains("select 4711 from dual"));
    }

    @Test
    void aBlankToDateSearchesUpToNow() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 93301 from dual");
        String from = new SimpleDateFormat("MM-dd-yyyy").format(Calendar.getInstance().getTime());

        // The user id is -1 and the to date is blank, and the query run today must still be found.
        String page = admin.post("/alerts/aud_search.jsp", "doit", "srch_audit_log", "srch_userid", "-1",
            "srch_from_date", from, "srch_to_date", "").body();
        assertTrue(page.contains("select 93301 from dual"), page);
    }
}
