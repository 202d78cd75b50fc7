/*
 * Checks the alerts raised by database queries run by hand from the query detail page. A
 * subscription made through the six-step subscription wizard creates an enabled alert description,
 * the event processor then writes matching actionables, and the pages list, show, delete and
 * unsubscribe them. Each test logs in as the administrator through Browser, drives pages by
 * posting form fields, and checks outcomes in the tables through query, which opens and releases
 * its own DBContext per call. Because delivery is asynchronous, checks that an alert arrived poll
 * with alertsOf, while checks that nothing arrived sleep first and then take a single snapshot.
 */
package alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import org.junit.jupiter.api.Test;

class AlertsTest
{
    /**
     * Opens a fresh DBContext for one statement; cleanUp runs in finally, so the connection is
     * released even when the query throws.
     */
    private static String[][] query(String sql) throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            return db.executeQuery(sql);
        }
        finally
        {
            db.cleanUp();
        }
    }

    /** The alerts delivered from the description, waiting up to 10 s for the event processor to deliver the wanted number. */
    private static String[][] alertsOf(String descId, int wanted) throws Exception
    {
        String[][] rows = null;
        // Polls at most 50 times, 200 ms apart, so about 10 s. If the count is never reached, the
        // last and shorter result is returned and the caller's assertion reports it. With wanted 0
        // the first read always passes the check, so the method becomes a single immediate
        // snapshot.
        for (int i = 0; i < 50; i++)
        {
            rows = query("select act_id, act_text from tevt_act_actionables where act_desc_sub_id = " + descId);
            if (rows.length >= wanted)
            {
                break;
            }
            Thread.sleep(200);
        }
        return rows;
    }

    private static String adminId() throws Exception
    {
        // Only users whose company id is above 1 are taken, and the first match is used; with no
        // match, [0] throws.
        return query("select scu_user_id from tsec_scu_user where scu_username = '"
            + common.util.Configuration.getValue("first_user_name") + "' and scu_company_id > 1")[0][0];
    }

    /** Goes through the subscription page's steps for database queries run by hand whose text holds the condition. */
    private static String subscribe(Browser admin, String condition, String description, String userId) throws Exception
    {
        // the steps: event group Database (6), event DB_QUERY_EXECUTED (14), condition, description, no distribution, the user
        String[] values = {"6", "14", condition, description, "", userId};
        String page = null;
        for (int step = 0; step < values.length; step++)
        {
            // Each step posts its index as sbm_step and that step's value as sbm_value, in order 0
            // to 5. Only the page after the last step is kept, because that is where the commit
            // message appears.
            page = admin.post("/alerts/subs_alerts.jsp", "sbm_step", "" + step, "sbm_doit", "select", "sbm_value", values[step]).body();
        }
        return page;
    }

    private static String descId(String condition) throws Exception
    {
        // Only enabled descriptions match, so the id must be read before a description is
        // disabled; the condition is quoted straight into the SQL literal.
        return query("select ald_id from tevt_ald_alert_description where ald_event_name = 'DB_QUERY_EXECUTED'"
            + " and ald_condition = '" + condition + "' and ald_enabled = 'ENABLED'")[0][0];
    }

    @Test
    void subscribedAlertListedWithDetailUntilUnsubscribed() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String userId = adminId();
        String page = subscribe(admin, "alerts-job", "Queries run by hand", userId);
        assertTrue(page.contains("Selection committed"), page);
        String descId = descId("alerts-job");
        // The subscription's user list is expected to hold exactly the one user id given in the
        // last wizard step.
        assertEquals(userId, query("select ads_user_id_list from tevt_ads_alert_subscription where ads_desc_id = " + descId)[0][0]);

        admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 'alerts-job' from dual");
        // This query's text lacks the condition, so exactly one alert is expected below; a second
        // alert would mean the condition was not applied.
        admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 'other' from dual");
        String[][] alerts = alertsOf(descId, 1);
        assertEquals(1, alerts.length);
        String list = admin.get("/alerts/alerts_display.jsp").body();
        assertTrue(list.contains("detail_alert(" + alerts[0][0] + ")") && list.contains("alerts-job"), list);
        String bar = admin.get("/utils/alertsServer.jsp").body();
        assertTrue(bar.contains("Other alerts") && bar.contains("b>Database"), bar);
        String detail = admin.get("/alerts/alert_detail.jsp?alert_id=" + alerts[0][0]).body();
        assertTrue(detail.contains("Queries run by hand") && detail.contains("alerts-job"), detail);

        // Unsubscribing posts the description id, not an alert id.
        String subs = admin.post("/alerts/show_subscribed_alerts.jsp", "doit", "delete_alert", "alert_id", descId).body();
        assertTrue(!subs.contains("Queries run by hand"), subs);
        admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 'alerts-job' from dual");
        // No alert is expected, so there is nothing to poll for; the fixed wait gives the
        // processor time to deliver one if the subscription were still active.
        Thread.sleep(2500);
        // Zero also covers the alert delivered earlier, so unsubscribing removes the description's
        // existing actionables as well as the description row checked next.
        assertEquals(0, alertsOf(descId, 0).length);
        assertEquals(0, query("select * from tevt_ald_alert_description where ald_id = " + descId).length);
        assertTrue(!admin.get("/alerts/alerts_display.jsp").body().contains("alerts-job"));
    }

    @Test
    void deletedAlertsLeaveTheListAndADisabledAlertDeliversNothing() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        subscribe(admin, "alerts-rule", "Rule queries", adminId());
        String descId = descId("alerts-rule");
        admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 'alerts-rule' from dual");
        String alertId = alertsOf(descId, 1)[0][0];

        // Here the actionable's own id is posted as del_ids; the row is kept and only its status
        // becomes DELETED, as the next assertion checks.
        String list = admin.post("/alerts/alerts_display.jsp", "doit", "delete_alert", "del_ids", alertId).body();
        assertTrue(!list.contains("detail_alert(" + alertId + ")"), list);
        assertEquals("DELETED", query("select act_status from tevt_act_actionables where act_id = " + alertId)[0][0]);

        admin.post("/alerts/show_subscribed_alerts.jsp", "doit", "disable_alert", "alert_id", descId);
        // Disabling keeps the description row and sets ald_enabled to DISABLE.
        assertEquals("DISABLE", query("select ald_enabled from tevt_ald_alert_description where ald_id = " + descId)[0][0]);
        admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 'alerts-rule' from dual");
        Thread.sleep(2500);
        // The one row is the earlier, deleted actionable; a second row would mean the disabled
        // description still delivered.
        assertEquals(1, alertsOf(descId, 0).length);
    }

    @Test
    void anAlertOfAnotherUserIsNotDeleted() throws Exception
    {
        // The actionable is inserted directly for a new user 93303, so no subscription of the
        // administrator is involved.
        Browser.addUser(93303, "alerted93303");
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        Browser.update("insert into tevt_act_actionables (act_id, act_company_id, act_type, act_desc_sub_id, act_recipient_type,"
            + " act_recipient_id, act_event_group_name, act_level, act_timestamp, act_text, act_event_name) values (93303, " + cmp
            + ", 'TRIGO_EVENT_ALERT', 93303, 'USER', 93303, 'Database', 'information', current_timestamp, 'Not for Admin',"
            + " 'DB_QUERY_EXECUTED')");

        Browser admin = new Browser();
        admin.loginAdmin();
        admin.post("/alerts/alerts_display.jsp", "doit", "delete_alert", "del_ids", "93303");
        // The comparison is written as "DELETED".equals(...), so a null status left by the insert,
        // which sets none, also passes.
        assertTrue(!"DELETED".equals(query("select act_status from tevt_act_actionables where act_id = 93303")[0][0]));
    }
}
