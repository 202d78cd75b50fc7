/*
 * Two tests of the administration activity pages, each driving the application through Browser
 * sessions and checking the rendered HTML. The first records two visits to my home by a new user,
 * checks the detail and summary views count them, then starts a local GreenMail SMTP server and
 * checks that mailing all users fails while no user has an address and sends exactly one message
 * once user 940 has a notify address. The second logs a named user in twice and checks that the
 * login history reached from the user list shows two rows.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

class ActivityLogTest
{
    @Test
    void loggedUserPagesAreShownToTheAdministratorAndMailedOnlyToAnAddress() throws Exception
    {
        Browser.addUser(940, "logger", "PAGE_OBJ_MY_HOME__view");
        Browser user = new Browser();
        user.login("logger", "secret", "acme");
        user.get("/my_home.jsp");
        user.get("/my_home.jsp");

        Browser admin = new Browser();
        admin.loginAdmin();
        String log = admin.get("/administration/activitylog_view.jsp?user_id=940").body();
        assertTrue(log.contains("Pages visited by"), log);
        // Counts occurrences by splitting: two cells give three parts, so length minus one is 2.
        // The parentheses are escaped because split takes a regex.
        assertEquals(2, log.split("<td>My home \\(/my_home.jsp\\)</td>").length - 1, log);
        String summary = admin.get("/administration/activitylog_view.jsp?summary=1&user_id=940").body();
        assertTrue(summary.contains("<td>My home (/my_home.jsp)</td><td>2</td>"), summary);

        // Port 0 lets the server take a free port, which is read back below for the smtp_port
        // property.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
        mail.start();
        try
        {
            // These system properties point smtp_address and smtp_port at the local server started
            // above.
            System.setProperty("smtp_address", "127.0.0.1");
            System.setProperty("smtp_port", String.valueOf(mail.getSmtp().getPort()));
            // no user has an address yet (other tests' users are given none here)
            Browser.update("update tsec_scu_user set scu_email = null, scu_notify_email = null");
            String refused = admin.post("/administration/activitylog_main.jsp", "EmailUser", "All", "subject", "Log",
                "message", "Pages visited").body();
            assertTrue(refused.contains("Error sending email"), refused);

            // Sets a notify address for user 940 only, so a later send has exactly one recipient.
            admin.post("/administration/activitylog_main.jsp", "update_emails", "1", "upd_nfy_cb", "940",
                "notify_email_940", "boss@example.com");
            String sent = admin.post("/administration/activitylog_main.jsp", "EmailUser", "All", "subject", "Log",
                "message", "Pages visited").body();
            assertTrue(sent.contains("Email sent successfully"), sent);
            MimeMessage[] received = mail.getReceivedMessages();
            // One message, addressed to the single notify address, whose body is the posted
            // message text.
            assertEquals(1, received.length);
            assertEquals("boss@example.com", received[0].getAllRecipients()[0].toString());
            assertEquals("Pages visited", GreenMailUtil.getBody(received[0]).trim());
        }
        finally
        {
            // Stopped in finally, so the port is freed even when an assertion fails.
            mail.stop();
        }
    }

    @Test
    void sessionsLinkOfAUserListsTheLoginsOfThatUserOnly() throws Exception
    {
        Browser.addUser(93201, "sessions932", "PAGE_OBJ_MY_HOME__view");
        Browser.update("update tsec_scu_user set scu_first_name = 'Sam', scu_last_name = 'Sessions' where scu_user_id = 93201");
        new Browser().login("sessions932", "secret", "acme");
        new Browser().login("sessions932", "secret", "acme");

        Browser admin = new Browser();
        admin.loginAdmin();
        String users = admin.get("/administration/activitylog_main.jsp").body();
        assertTrue(users.contains("/administration/login_history_view.jsp?user_id=93201&company_name=Acme"), users);
        String history = admin.get("/administration/login_history_view.jsp?user_id=93201&company_name=Acme").body();
        assertTrue(history.contains("Login history for Sam Sessions of company acme"), history);
        // Each of the two logins shows one appsvr cell, so the count is 2.
        assertEquals(2, history.split("<td>appsvr</td>").length - 1, history);
    }
}
