/*
 * Checks that an alert subscription with one e-mail and one HTTP POST distribution sends a
 * matching event to both. The single test starts a local HTTP receiver and a GreenMail server with
 * DeliveryTest's helpers and makes the two distributions with DistributionsTest.newDistribution.
 * It then walks the subscription page's steps and traces two queries by hand, only one of which
 * holds the watched condition. Both servers and the SMTP properties are system-wide, so they are
 * released in finally.
 */
package dalvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.sun.net.httpserver.HttpServer;
import common.appsvr.Browser;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;

/** An alert subscription with an e-mail and an HTTP distribution: a matching event reaches both. */
class AlertDeliveryTest
{
    @Test
    void aMatchingEventIsMailedAndPostedToTheSubscriptionsDistributions() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // Holds up to five posts; the receiver's add would throw on a sixth.
        BlockingQueue<String> posted = new ArrayBlockingQueue<String>(5);
        HttpServer receiver = DeliveryTest.receiver("/alerts", posted);
        GreenMail mail = DeliveryTest.mailServer();
        try
        {
            String mailed = DistributionsTest.newDistribution(admin, "Watch mail", "EMAIL", "dst_email", "watch@localhost");
            String post = DistributionsTest.newDistribution(admin, "Watch post", "HTTP_POST",
                "dst_hostname", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/alerts");
            // The Admin user of a company with an id above 1, committed as the subscriber at step
            // 5.
            String userId = Browser.value("select scu_user_id from tsec_scu_user where scu_username = 'Admin' and scu_company_id > 1");
            // Sent at steps 0 to 3 in order; the third becomes the alert's condition, and the
            // fourth heads the delivered body.
            String[] values = {"6", "14", "watched-query", "Watched queries"};
            for (int step = 0; step < values.length; step++)
            {
                admin.post("/alerts/subs_alerts.jsp", "sbm_step", "" + step, "sbm_doit", "select", "sbm_value", values[step]);
            }
            // Step 4 takes both distribution ids as repeated sbm_value parameters.
            admin.post("/alerts/subs_alerts.jsp", "sbm_step", "4", "sbm_doit", "select", "sbm_value", mailed, "sbm_value", post);
            String page = admin.post("/alerts/subs_alerts.jsp", "sbm_step", "5", "sbm_doit", "select", "sbm_value", userId).body();
            assertTrue(page.contains("Selection committed"), page);

            // This query lacks the condition, so the final empty poll shows it produced no
            // delivery.
            admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 'other' from dual");
            admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 'watched-query' from dual");
            String body = posted.poll(10, TimeUnit.SECONDS);
            assertNotNull(body);
            // Drops the "Content-Type|" prefix the receiver adds, leaving the fourth step's text,
            // a newline, then the traced query.
            assertEquals("Watched queries\nselect 'watched-query' from dual", body.substring(body.indexOf('|') + 1));
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage[] received = mail.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("watch@localhost", received[0].getAllRecipients()[0].toString());
            assertTrue(received[0].getSubject().startsWith("DB_QUERY_EXECUTED_"), received[0].getSubject());
            assertTrue(GreenMailUtil.getBody(received[0]).contains("select 'watched-query' from dual"));
            assertEquals(null, posted.poll(2, TimeUnit.SECONDS), "the other query matched nothing");
        }
        finally
        {
            DeliveryTest.stop(mail, receiver);
        }
    }
}
