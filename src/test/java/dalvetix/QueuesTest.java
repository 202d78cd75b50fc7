/*
 * Drives the queue pages and the HTTP queue endpoint of a running application server from start to
 * finish. Browser sessions handle the administration pages, and a plain HttpClient handles the
 * endpoint. Results are checked both in the returned pages and directly in the database through
 * Browser.query. The processor scripts saved before all tests are the ones the queues point at
 * through their sync script paths, so the queue tests depend on createScripts having run. Lookups
 * such as queue ids are done by queue name and read from row 0, which assumes one queue per name
 * in the shared database.
 */
package dalvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import common.appsvr.Browser;

class QueuesTest
{
    /** Two message processor scripts made on the scripts console: one that answers, one that fails. */
    @BeforeAll
    static void createScripts() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // Type 8 scripts are stored under /scripts/queue_message_processor/, the folder the queues
        // name below. The ack script reads one line of the message body and answers it prefixed
        // with the stored message's id, so a one-line body comes back whole.
        admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "8", "script_name", "ack", "script_content",
            "var line = in.readLine(); out.print(\"ack \" + current_message.getId() + \": \" + line);");
        // This script reads a variable that is never defined, so running it fails. Its error text
        // names nosuchthing, which the failing-queue test looks for in the 500 answer.
        admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "8", "script_name", "broken", "script_content",
            "out.print(nosuchthing.value);");
    }

    /** Posts a message to the queue over HTTP as a client program does: the body is the message. */
    private static HttpResponse<String> invoke(String queueName, String message) throws Exception
    {
        // User, password and company travel in the query string, so the endpoint is called without
        // any login cookie. The queue name is appended unencoded, which works for the plain names
        // used here.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port()
            + "/dalvetix/invoke_queue.jsp?queue_name=" + queueName + "&username=Admin&password=admin&company_code=acme"))
            .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(message)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void createAQueuePostAMessageOverHttpAndSeeItsMessageAndTransaction() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // A queueId of -1 with submit_add asks for a new queue. It is bound to the ack script, so
        // a post to it is answered in the same HTTP exchange.
        String page = admin.post("/dalvetix/queue_detail.jsp", "doit", "submit_add", "queueId", "-1", "queueName", "orders",
            "queueDesc", "Order messages", "queueProtocol", "HTTP",
            "queueSyncScriptPath", "/scripts/queue_message_processor/ack").body();
        assertTrue(page.contains("Queue successfully added: orders"), page);
        // The new queue's id is read back by name. It keys the console link, the message rows and
        // the docstore paths used below.
        String queueId = Browser.query("select mqu_queue_id from tque_mqu_queue where mqu_name = 'orders'")[0][0];
        page = admin.get("/dalvetix/queue_console.jsp").body();
        // A queue that has just been added is listed with a message-count link showing 0.
        assertTrue(page.contains(">orders</a>") && page.contains("submit_view_messages(\"" + queueId + "\"); return false'>0</a>"), page);

        HttpResponse<String> answer = invoke("orders", "<order id='7'/>");
        assertEquals(200, answer.statusCode());
        // Only one message exists for this queue at this point, so row 0 is the one just posted.
        // The answer must echo that id, which ties the synchronous reply to the stored message.
        String msgId = Browser.query("select msg_message_id from tque_msg_message where msg_queue_id = " + queueId)[0][0];
        assertTrue(answer.body().contains("ack " + msgId + ": <order id='7'/>"), answer.body());

        // Each message keeps its body and its response as two docstore files in its queue's
        // folder, named by message id. For example, queue 12 and message 40 give
        // /queue_messages/12/message_40 and /queue_messages/12/response_40.
        String message = "/queue_messages/" + queueId + "/message_" + msgId;
        String response = "/queue_messages/" + queueId + "/response_" + msgId;
        // from the queue console the search form comes prefilled with the last seven days; its search lists the message
        page = admin.post("/dalvetix/message_console.jsp", "doit", "view", "srch_by_queue_id", queueId).body();
        // The view action only opens the search form, so no message path is listed yet.
        assertTrue(!page.contains(message), page);
        // The console takes dates as month-day-year. Searching from today to today covers a
        // message posted moments ago.
        String today = new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date());
        page = admin.post("/dalvetix/message_console.jsp", "srch_by_queue_id", queueId, "srch_from_date", today,
            "srch_to_date", today).body();
        assertTrue(page.contains(message) && page.contains(response), page);
        // The document view page shows the path after a non-breaking space. The content page
        // returns the stored body exactly as it was posted.
        page = admin.post("/evlabex/adm_view_document.jsp", "docstore_selected_path", message).body();
        assertTrue(page.contains("&nbsp;" + message), page);
        assertEquals("<order id='7'/>",
            admin.get("/evlabex/adm_view_document_content.jsp?docstore_selected_path=" + message).body().trim());

        page = admin.get("/dalvetix/transaction_console.jsp").body();
        assertTrue(page.contains(message) && page.contains(response), page);
        // Exactly one transaction row must link this incoming message file to its response file.
        assertEquals("1", Browser.query("select count(*) from twbs_wtr_transaction where wtr_incoming_path = '" + message
            + "' and wtr_outgoing_path = '" + response + "'")[0][0]);
    }

    @Test
    void refusedQueuesFailingScriptsAndReprocessing() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // The faulty queue runs the broken script, so every message posted to it fails.
        admin.post("/dalvetix/queue_detail.jsp", "doit", "submit_add", "queueName", "faulty", "queueProtocol", "HTTP",
            "queueSyncScriptPath", "/scripts/queue_message_processor/broken");
        // A second submit_add with a name already in use is refused with a save failure.
        String page = admin.post("/dalvetix/queue_detail.jsp", "doit", "submit_add", "queueName", "faulty",
            "queueProtocol", "HTTP").body();
        assertTrue(page.contains("Failed save queue"), page);

        // a processor script with a syntax error is saved, its compile error shown
        page = admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "8", "script_name", "typo",
            "script_content", "out.print(;").body();
        // A compile error does not stop the save: the page reports both outcomes, and the docstore
        // holds the script text exactly as sent.
        assertTrue(page.contains("Saved successfully") && page.contains("Compile time error"), page);
        assertEquals("out.print(;", Browser.value("select utf8tostring(dfl_content) from tdoc_dfl_docstore_file"
            + " where dfl_path = '/scripts/queue_message_processor/typo'"));
        // There is still only one faulty queue after the refused duplicate.
        assertEquals("1", Browser.query("select count(*) from tque_mqu_queue where mqu_name = 'faulty'")[0][0]);

        // An unknown queue name gets a 404.
        assertEquals(404, invoke("nosuchqueue", "<x/>").statusCode());

        // a failing script answers its error, and the message is kept with the error as its response
        HttpResponse<String> answer = invoke("faulty", "<x/>");
        assertEquals(500, answer.statusCode());
        assertTrue(answer.body().contains("nosuchthing"), answer.body());
        // Only one message has been posted to the faulty queue, so row 0 is that message. The
        // columns are its id, its processable flag and its response's docstore path.
        String[] msg = Browser.query("select msg_message_id, msg_processable, msg_protocol_rsp_path from tque_msg_message m,"
            + " tque_mqu_queue q where mqu_queue_id = msg_queue_id and mqu_name = 'faulty'")[0];
        // The failed message is stored, but its processable flag is FALSE.
        assertEquals("FALSE", msg[1]);

        // asking for a response again marks the message processable; the queue manager processes it
        admin.post("/dalvetix/queue_detail.jsp", "doit", "submit_edit", "queueId", Browser.query("select mqu_queue_id from"
            + " tque_mqu_queue where mqu_name = 'faulty'")[0][0], "queueName", "faulty", "queueProtocol", "HTTP",
            "queueSyncScriptPath", "/scripts/queue_message_processor/ack");
        // The edit above switched the queue to the ack script. request_response then marks the
        // stored message processable again so the queue manager runs it afresh.
        admin.post("/dalvetix/message_console.jsp", "doit", "request_response", "message_id", msg[0]);
        String processable = "TRUE";
        // Polls every 100 ms, at most 100 times (about 10 s), until the queue manager has
        // processed the message and reset the flag to FALSE. If that never happens, the assertion
        // below fails with TRUE.
        for (int i = 0; i < 100 && "TRUE".equals(processable); i++)
        {
            Thread.sleep(100);
            processable = Browser.query("select msg_processable from tque_msg_message where msg_message_id = " + msg[0])[0][0];
        }
        assertEquals("FALSE", processable);
        // The response path read before reprocessing now holds the ack script's answer, with the
        // original body after the message id.
        assertEquals("ack " + msg[0] + ": <x/>", admin.get("/evlabex/adm_view_document_content.jsp?docstore_selected_path="
            + msg[2]).body().trim());
    }

    @Test
    void savingTheAddedQueueAgainChangesIt() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String page = admin.post("/dalvetix/queue_detail.jsp", "doit", "submit_add", "queueId", "-1", "queueName", "f18_queue",
            "queueProtocol", "HTTP").body();
        // The page for the added queue carries its new id in a queueId field, and the regex takes
        // the id from there.
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("name=queueId value='([^']*)'").matcher(page);
        assertTrue(page.contains("Queue successfully added: f18_queue") && id.find(), page);
        // submit_edit with that id and a new name must change the existing row: no save failure,
        // and exactly one queue with the new name.
        page = admin.post("/dalvetix/queue_detail.jsp", "doit", "submit_edit", "queueId", id.group(1), "queueName", "f18_queue2",
            "queueProtocol", "HTTP").body();
        assertTrue(!page.contains("Failed save queue"), page);
        assertEquals("1", Browser.value("select count(*) from tque_mqu_queue where mqu_name = 'f18_queue2'"));
    }
}
