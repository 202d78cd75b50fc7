/*
 * Drives the administration pages through one logged-in administrator session. A traced query is
 * run first so that a DB_QUERY_EXECUTED event exists. The supplier history calendar for the
 * current month is then searched for that event's id, and its details page is opened. Finally the
 * site map is checked for the analyze page link, and two index checkboxes read from that page are
 * posted together, expecting both to be analysed.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import common.appsvr.Browser;

/**
 * Event details opened from the events calendar leave the next page open; two indexes analysed with
 * no table checked are analysed on their own tables.
 */
class EventDetailsAndAnalyzeTest
{
    @Test
    void eventDetailsThenAnotherPageOpensAndTwoIndexesAreAnalysed() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // The traced query gives the calendar below at least one query event to list.
        admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 4712 from dual");
        // Calendar.MONTH is zero-based, so January is sent as 0 and the page receives that value
        // unchanged.
        Calendar today = Calendar.getInstance();
        String calendar = admin.post("/garvitix/supplier_history.jsp", "doit", "1", "month", "" + today.get(Calendar.MONTH),
            "year", "" + today.get(Calendar.YEAR), "dbq_events", "DB_QUERY_EXECUTED").body();
        Matcher event = Pattern.compile("openEvtDetails\\((\\d+)\\)").matcher(calendar);
        assertTrue(event.find(), calendar);
        assertTrue(admin.get("/garvitix/event_details.jsp?alo_id=" + event.group(1)).body().contains("Event details"));

        assertTrue(admin.get("/site_map_default.jsp").body().contains("<a href='/administration/analyze_db.jsp'>Analyze DB</a>"));
        String page = admin.get("/administration/analyze_db.jsp").body();
        assertTrue(!page.contains("You do not have privilege"), page);
        Matcher index = Pattern.compile("name='index_names' value='([^']+)'").matcher(page);
        // Two finds skip the first listed index, so the pair posted is the second and third index
        // names on the page.
        assertTrue(index.find() && index.find(), page);
        String first = index.group(1);
        assertTrue(index.find(), page);
        String analysed = admin.post("/administration/analyze_db.jsp", "index_names", first, "index_names", index.group(1)).body();
        assertTrue(analysed.contains("Analyze Index Successful. 2 Index(es) Analyzed."), analysed);
    }
}
