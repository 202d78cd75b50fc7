/*
 * Checks the approval request detail page and the queue actionables page. request inserts a NEW
 * request whose requester is the Admin user and whose approver is a freshly added user. The tests
 * then log in as Admin, post actions, and assert on both the returned page and the request's
 * status column. The actionables test seeds a queue, a message and an actionable with fixed ids,
 * stores a renderer script in the document store for the preview page, and finally deletes the
 * actionable through the page's checkbox form.
 */
package alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** An approval request's detail page, and the alert actionables of a queue's messages. */
class ApprovalsTest
{
    @Test
    void requestDetailLetsOnlyTheApproverApproveAndTheRequesterCancel() throws Exception
    {
        request(7301, "approver7301", "Export of shoes: Pending approval");

        Browser requester = new Browser();
        requester.loginAdmin();
        String page = requester.post("/alerts/request_detail.jsp", "doit", "get_by_id", "request_id", "7301").body();
        assertTrue(page.contains("Task approval information") && page.contains("Export of shoes: Pending approval")
            && page.contains("Not yet reviewed"), page);
        // The requester's page offers cancelling only; the approve action is left to the approver.
        assertTrue(page.contains("cancel_request") && !page.contains("approve_request"), page);

        // the requester may not approve; the request stays new
        page = requester.post("/alerts/request_detail.jsp", "doit", "approve_request", "request_id", "7301").body();
        assertTrue(page.contains("No sufficient privileges"), page);
        assertEquals("NEW", Browser.value("select req_status from tapp_req_request where req_id = 7301"));

        // the requester cancels: the description says so and the request is reviewed now
        page = requester.post("/alerts/request_detail.jsp", "doit", "cancel_request", "request_id", "7301").body();
        // Cancelling rewrites the request text, replacing "Pending approval" with "Cancelled", and
        // sets the status to CANCELED.
        assertTrue(page.contains("Request status changed") && page.contains("Export of shoes: Cancelled"), page);
        assertEquals("CANCELED", Browser.value("select req_status from tapp_req_request where req_id = 7301"));
    }

    @Test
    void aRequestApprovedMeanwhileIsNotCanceledFromAnOpenPage() throws Exception
    {
        request(93302, "approver93302", "Export of boots: Pending approval");

        Browser requester = new Browser();
        requester.loginAdmin();
        String page = requester.post("/alerts/request_detail.jsp", "doit", "get_by_id", "request_id", "93302").body();
        assertTrue(page.contains("cancel_request"), page);

        // the approver approves while the requester's page is open; its cancel then changes nothing
        Browser.update("update tapp_req_request set req_status = 'APPROVED' where req_id = 93302");
        // The status was changed straight in the table, so this post comes from a page that was
        // loaded while the request was NEW. The assertions require that the cancel reports no
        // change and leaves APPROVED in place.
        page = requester.post("/alerts/request_detail.jsp", "doit", "cancel_request", "request_id", "93302").body();
        assertTrue(!page.contains("Request status changed"), page);
        assertEquals("APPROVED", Browser.value("select req_status from tapp_req_request where req_id = 93302"));
    }

    @Test
    void actionablesOfAQueuesMessagesAreListedByTopicAndDeleted() throws Exception
    {
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // The queue, the message and the actionable all use id 7302, and the actionable's
        // act_desc_sub_id is 7302 as well.
        Browser.update("insert into tque_mqu_queue (mqu_queue_id, mqu_company_id, mqu_name, mqu_protocol) values (7302, " + cmp
            + ", 'Partners', 'HTTP')");
        Browser.update("insert into tque_msg_message (msg_message_id, msg_company_id, msg_queue_id, msg_user_id, msg_arrival_time)"
            + " values (7302, " + cmp + ", 7302, 1, current_timestamp)");
        // The actionable text is a comma-separated record. The page is expected to show its second
        // field, its status field as an icon, its date field, and its last field up to the bar.
        Browser.update("insert into tevt_act_actionables (act_id, act_company_id, act_type, act_desc_sub_id, act_recipient_type,"
            + " act_recipient_id, act_event_group_name, act_level, act_timestamp, act_text, act_event_name) values (7302, " + cmp
            + ", 'TRIGO_EVENT_ALERT', 7302, 'USER', 1, 'Orders', 'actionable', current_timestamp,"
            + " 'x,MSG-17,a,b,ACCEPTED,03-04-2026,c,Acme Supply|more', 'New order')");

        Browser admin = new Browser();
        admin.loginAdmin();
        String page = admin.post("/alerts/alert_actionables.jsp", "queue_id", "7302", "event_level", "ACT").body();
        // The topic is shown in bold from act_event_group_name, and the row's checkbox is numbered
        // 1.
        assertTrue(page.contains("<b>Orders</b>") && page.contains("name=sel_checkbox_1>"), page);
        assertTrue(page.contains("uccnet_status_accepted.gif") && page.contains("New order") && page.contains("MSG-17")
            && page.contains("Acme Supply") && page.contains("03-04-2026"), page);

        // the preview runs the actionable renderer script on the actionable's message
        StringBuilder hex = new StringBuilder();
        // The script is stored as a hex literal: each UTF-8 byte becomes two upper-case hex
        // digits, so the letter o, byte 0x6F, becomes 6F.
        for (byte b : "out.write('Preview of ' + actionableTopic + ': ' + comment);".getBytes(java.nio.charset.StandardCharsets.UTF_8))
        {
            hex.append(String.format("%02X", b));
        }
        Browser.update("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path, dfl_content) values (" + cmp
            + ", '/scripts/triggers/uccNetActionableRenderer', X'" + hex + "')");
        page = admin.get("/alerts/actionable_entry_preview.jsp?actionable_id=7302").body();
        // The rendered output shows that the script got the event name as actionableTopic and, as
        // comment, text that starts with the actionable's text.
        assertTrue(page.contains("Preview of New order: x,MSG-17"), page);

        // cbx_handle 1 pairs with sel_checkbox_1, the checkbox numbered 1 on the page, whose value
        // is the actionable id to delete.
        admin.post("/alerts/alert_actionables.jsp", "queue_id", "7302", "event_level", "ACT", "doit", "delete", "cbx_handle", "1",
            "sel_checkbox_1", "7302");
        // Unlike a delete on the alerts list, this delete removes the row itself.
        assertEquals("0", Browser.value("select count(*) from tevt_act_actionables where act_id = 7302"));
    }

    /** A new export request of the administrator's, of the id and text, that the new user of the id and name is to approve. */
    private static void request(int id, String approver, String text) throws Exception
    {
        // The new user's id is the request id, so req_approver_id below points at that user.
        Browser.addUser(id, approver);
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String admin = Browser.value("select scu_user_id from tsec_scu_user where scu_username = 'Admin' and scu_company_id = " + cmp);
        // The text is placed inside a quoted SQL literal, so the callers' texts hold no
        // apostrophe.
        Browser.update("insert into tapp_req_request (req_id, req_company_id, req_type, req_status, req_requester_id, req_approver_id,"
            + " req_request_date, req_request_txt) values (" + id + ", " + cmp + ", 'SYNDICATION', 'NEW', " + admin
            + ", " + id + ", current_timestamp, '" + text + "')");
    }
}
