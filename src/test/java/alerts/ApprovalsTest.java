package alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** An approval request's detail page, and the alert actionables of a queue's messages. */
class ApprovalsTest
{
    @Test
    void actionablesOfAQueuesMessagesAreListedByTopicAndDeleted() throws Exception
    {
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        Browser.update("insert into tque_mqu_queue (mqu_queue_id, mqu_company_id, mqu_name, mqu_protocol) values (7302, " + cmp
            + ", 'Partners', 'HTTP')");
        Browser.update("insert into tque_msg_message (msg_message_id, msg_company_id, msg_queue_id, msg_user_id, msg_arrival_time)"
            + " values (7302, " + cmp + ", 7302, 1, current_timestamp)");
        Browser.update("insert into tevt_act_actionables (act_id, act_company_id, act_type, act_desc_sub_id, act_recipient_type,"
            + " act_recipient_id, act_event_group_name, act_level, act_timestamp, act_text, act_event_name) values (7302, " + cmp
            + ", 'TRIGO_EVENT_ALERT', 7302, 'USER', 1, 'Orders', 'actionable', current_timestamp,"
            + " 'x,MSG-17,a,b,ACCEPTED,03-04-2026,c,Acme Supply|more', 'New order')");

        Browser admin = new Browser();
        admin.loginAdmin();
        String page = admin.post("/alerts/alert_actionables.jsp", "queue_id", "7302", "event_level", "ACT").body();
        assertTrue(page.contains("<b>Orders</b>") && page.contains("name=sel_checkbox_1>"), page);
        assertTrue(page.contains("uccnet_status_accepted.gif") && page.contains("New order") && page.contains("MSG-17")
            && page.contains("Acme Supply") && page.contains("03-04-2026"), page);

        admin.post("/alerts/alert_actionables.jsp", "queue_id", "7302", "event_level", "ACT", "doit", "delete", "cbx_handle", "1",
            "sel_checkbox_1", "7302");
        assertEquals("0", Browser.value("select count(*) from tevt_act_actionables where act_id = 7302"));
    }
}
