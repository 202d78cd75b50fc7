/*
 * Checks two date searches that end at today: the generated-files search and the message and
 * transaction console searches. A logged-in Browser session calls ExportsTest.shoes() and then
 * walks the export wizard's numbered steps. The test runs the new export from the syndication page
 * and polls the document store until its file appears. It expects the generated-files page to list
 * that file for a today-to-today range and for an empty to-date. It then posts a message to a new
 * HTTP queue outside the session and expects both consoles to show the message's document path for
 * today.
 */
package dalvetix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** An export's file is listed on generated files; today's messages and transactions are found by a search up to today. */
class GeneratedFilesTest
{
    @Test
    void exportFileIsListedAndTodaysTransactionsAreFound() throws Exception
    {
        // One session holds the login, and every later admin.post reuses it.
        Browser admin = new Browser();
        admin.loginAdmin();
        ExportsTest.shoes();
        // The user id is looked up by user name and company code together, so a same-named user of
        // another company cannot match; it becomes the value of wizard step 14.
        String adminId = Browser.value("select scu_user_id from tsec_scu_user u join tsec_cmp_company c on c.cmp_id = u.scu_company_id"
            + " where u.scu_username = 'Admin' and c.cmp_code = 'acme'");
        // The search pages take month-day-year with a four-digit year, and the same string is sent
        // as both ends of the range.
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        // Each pair is a wizard step number and the value chosen at that step; steps 7, 8, 11 and
        // 13 are not sent.
        String[][] steps = {{"0", "Gen hat feed"}, {"1", "9202"}, {"2", "9201"}, {"3", "999999999"}, {"4", "-1"}, {"5", "9201"},
            {"6", "ITEMS"}, {"9", "9201"}, {"10", "UTF-8"}, {"12", "Lines"}, {"14", adminId}};
        // A bare post opens the wizard before any step is submitted.
        admin.post("/dalvetix/cat_ctg_to_mkt_upload.jsp");
        String page = "";
        for (String[] step : steps)
        {
            // Only the last step's page is kept; it serves as the failure message if no export row
            // was created.
            page = admin.post("/dalvetix/cat_ctg_to_mkt_upload.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]).body();
        }
        String id = Browser.value("select syn_id from tctg_syn_syndication where syn_name = 'Gen hat feed'");
        assertTrue(id != null, page);
        admin.post("/dalvetix/syndication_main.jsp", "doit", "GO", "syn_checkbox", id);
        String file = null;
        // This polls up to 100 times with a 100 ms pause after each check, about 10 s in all,
        // because the file appears only after the run started above.
        for (int i = 0; i < 100 && file == null; i++, Thread.sleep(100))
        {
            file = Browser.value("select dfl_path from tdoc_dfl_docstore_file where dfl_path like '/exports/Gen hat feed/%'");
        }
        assertTrue(file != null);
        page = admin.post("/dalvetix/generated_files.jsp", "doit", "display_results", "srch_from_date", today, "srch_to_date", today,
            "mktspec_id", "9202").body();
        // The listing shows the file name without its folder, so the text after the last '/' is
        // searched for; for example, '/exports/Gen hat feed/a.csv' gives 'a.csv'.
        assertTrue(page.contains(file.substring(file.lastIndexOf('/') + 1)) && page.contains("ExpMarket"), page);
        // an empty to-date searches up to today
        page = admin.post("/dalvetix/generated_files.jsp", "doit", "display_results", "srch_from_date", today, "srch_to_date", "",
            "mktspec_id", "9202").body();
        assertTrue(page.contains(file.substring(file.lastIndexOf('/') + 1)), page);

        // a message posted to a queue today is found by the message and transaction consoles' search up to today
        admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "8", "script_name", "genack", "script_content", "out.print('ok');");
        admin.post("/dalvetix/queue_detail.jsp", "doit", "submit_add", "queueId", "-1", "queueName", "genfiles",
            "queueDesc", "Generated", "queueProtocol", "HTTP", "queueSyncScriptPath", "/scripts/queue_message_processor/genack");
        // This uses a fresh HttpClient without the session cookie, so the credentials travel in
        // the query string.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port()
            + "/dalvetix/invoke_queue.jsp?queue_name=genfiles&username=Admin&password=admin&company_code=acme"))
            .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<hat/>")).build();
        HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        String queueId = Browser.value("select mqu_queue_id from tque_mqu_queue where mqu_name = 'genfiles'");
        // The queue is new, so the single message posted above is the one found.
        String msgId = Browser.value("select msg_message_id from tque_msg_message where msg_queue_id = " + queueId);
        // A message's document path is built from both ids; for example, queue 5 and message 7
        // give /queue_messages/5/message_7.
        String message = "/queue_messages/" + queueId + "/message_" + msgId;
        page = admin.post("/dalvetix/transaction_console.jsp", "srch_from_date", today, "srch_to_date", today, "srch_by_wbs_id", "").body();
        assertTrue(page.contains(message), page);
        page = admin.post("/dalvetix/message_console.jsp", "srch_by_queue_id", queueId, "srch_from_date", today, "srch_to_date", today).body();
        assertTrue(page.contains(message), page);
    }
}
