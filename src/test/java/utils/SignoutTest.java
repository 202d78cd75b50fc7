/*
 * Signs in as admin and counts the open login rows before and after calling signout.jsp. The
 * signout must redirect to /index.html, close exactly one row and record a row with logout method
 * 'U'. Afterwards the same session gets the login form, and /index.html points to enterLogin.jsp.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import java.net.http.HttpResponse;
import org.junit.jupiter.api.Test;

class SignoutTest
{
    @Test
    void signOutRecordsTheLogoutAndEndsTheSession() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        DBContext db = new DBContext();
        try
        {
            // The count is taken after login, so it includes this session's own open row.
            int open = Integer.parseInt(db.executeQuery("select count(*) from tsec_lot_login_times where lot_logout_time is null")[0][0]);
            HttpResponse<String> answer = browser.get("/utils/signout.jsp");
            assertEquals(302, answer.statusCode());
            assertEquals("/index.html", answer.headers().firstValue("Location").orElse(""));
            // Exactly one open row fewer means only this session was closed.
            assertEquals(open - 1, Integer.parseInt(db.executeQuery("select count(*) from tsec_lot_login_times where lot_logout_time is null")[0][0]));
            assertTrue(Integer.parseInt(db.executeQuery("select count(*) from tsec_lot_login_times where lot_logout_method = 'U'")[0][0]) > 0);
        }
        finally
        {
            // The context is released before the HTTP checks below.
            db.cleanUp();
        }
        assertTrue(browser.get("/my_home.jsp").body().contains("chk_login_form"));
        assertTrue(browser.get("/index.html").body().contains("url=/utils/enterLogin.jsp"));
    }
}
