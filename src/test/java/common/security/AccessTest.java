/*
 * Adds user 900 with no rights, logs in as that user, and checks that the home page shows the
 * privilege warning without its form. It then checks that exactly one activity-log row records
 * that page for the user. addUser sets the log flag, which is why the view is logged.
 */
package common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import common.locale.ResourceList;
import org.junit.jupiter.api.Test;

class AccessTest
{
    @Test
    void userWithoutViewRightGetsTheWarningAndTheViewIsLogged() throws Exception
    {
        Browser browser = new Browser();
        // With no rights passed, the user gets no role at all.
        Browser.addUser(900, "clerk");
        browser.login("clerk", "secret", "acme");
        String page = browser.get("/my_home.jsp").body();
        assertTrue(page.contains("You do not have privilege to access this page.") && !page.contains("my_home_form"), page);
        DBContext db = new DBContext();
        try
        {
            assertEquals(1, db.executeQuery("select log_date from tsec_log_useractivity where log_user_id = 900 and log_page_id = "
                + ResourceList.PAGE_OBJ_MY_HOME).length);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
