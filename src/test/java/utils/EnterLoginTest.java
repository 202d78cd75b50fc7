/*
 * Tests the login page and what a session can reach afterwards. Each test uses its own Browser, so
 * cookies from one test never reach another. Bad credentials, an empty user and trigo_root each
 * get the form back with one message. A page opened with trigo_login=1 shows the form and comes
 * back after login. Login also issues a new session id, and the old id stays logged out. Two
 * logins in one session record two rows, and only the second stays open.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.junit.jupiter.api.Test;

class EnterLoginTest
{
    /**
     * One message covers every kind of failure, so the assertions cannot tell which field was
     * wrong.
     */
    private static final String INVALID = "Invalid user name, password or company code.";

    @Test
    void administratorLogsInAndIsForwardedToTheApplication() throws Exception
    {
        Browser browser = new Browser();
        HttpResponse<String> answer = browser.loginAdmin();
        // the application frame (PAGE_OBJ_TRIGO_APPLICATION) takes over; no login form comes back
        assertTrue(!answer.body().contains("chk_login_form"), answer.body());
        // Opening a protected page confirms the session is logged in, since an anonymous session
        // gets the login form there.
        assertTrue(browser.get("/my_home.jsp").body().contains("my_home_form"));
    }

    @Test
    void wrongPasswordUnknownCompanyAndEmptyUserShowTheFormAgain() throws Exception
    {
        Browser browser = new Browser();
        // Each row is user, password, company. The same browser is reused for all three.
        for (String[] login : new String[][] {{"Admin", "wrong", "acme"}, {"Admin", "admin", "nosuch"}, {"", "admin", "acme"}})
        {
            String page = browser.login(login[0], login[1], login[2]).body();
            assertTrue(page.contains("chk_login_form") && page.contains(INVALID), page);
        }
        // After three failed attempts the session is still anonymous.
        assertTrue(browser.get("/my_home.jsp").body().contains("chk_login_form"));
    }

    @Test
    void trigoRootIsAlwaysRefused() throws Exception
    {
        Browser browser = new Browser();
        assertTrue(browser.login("trigo_root", "admin", "acme").body().contains(INVALID));
        // Posting the form fields straight to enterLogin.jsp checks the refusal on that page as
        // well as through the login helper.
        assertTrue(browser.post("/utils/enterLogin.jsp", "username", "trigo_root", "password", "admin",
            "company_code", "acme").body().contains(INVALID));
    }

    @Test
    void pageOpenedWithoutSessionAsksForLoginAndComesBack() throws Exception
    {
        Browser browser = new Browser();
        // trigo_login=1 answers with the login form and status 200, not a redirect.
        HttpResponse<String> first = browser.get("/my_home.jsp?trigo_login=1");
        assertEquals(200, first.statusCode());
        assertTrue(first.body().contains("chk_login_form"));
        // Credentials passed in the query string of a fresh browser do not log in.
        assertTrue(new Browser().get("/my_home.jsp?trigo_login=1&username=Admin&password=admin&company_code=acme").body()
            .contains("chk_login_form"));
        // The login answer is the page first asked for, so the user comes back to it.
        assertTrue(browser.loginAdmin().body().contains("my_home_form"));
    }

    @Test
    void loginContinuesInANewSessionAndTheSessionOfBeforeStaysLoggedOut() throws Exception
    {
        Browser browser = new Browser();
        String before = sessionCookie(browser.get("/utils/enterLogin.jsp"));
        assertTrue(before.startsWith("JSESSIONID="), before);
        // A different JSESSIONID shows login replaced the session.
        String after = sessionCookie(browser.loginAdmin());
        assertTrue(after.startsWith("JSESSIONID=") && !after.equals(before), before + " " + after);
        assertTrue(browser.get("/my_home.jsp").body().contains("my_home_form"));
        // A separate client sends only the old cookie, so nothing from the browser's new session
        // can log it in.
        HttpRequest old = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + "/my_home.jsp"))
            .header("Cookie", before).build();
        assertTrue(HttpClient.newHttpClient().send(old, HttpResponse.BodyHandlers.ofString()).body().contains("chk_login_form"));
    }

    @Test
    void aSecondLoginInTheSessionEndsTheFirstAndRecordsOneLoginEach() throws Exception
    {
        // A dedicated user id keeps the counts below limited to this test's two logins.
        Browser.addUser(93701, "utl_relogin");
        Browser browser = new Browser();
        browser.login("utl_relogin", "secret", "acme");
        browser.login("utl_relogin", "secret", "acme");
        assertEquals("2", Browser.value("select count(*) from tsec_lot_login_times where lot_user_id = 93701"));
        // Only one row is still open, so the second login closed the first.
        assertEquals("1", Browser.value("select count(*) from tsec_lot_login_times where lot_user_id = 93701 and lot_logout_time is null"));
    }

    private static String sessionCookie(HttpResponse<String> answer)
    {
        // Keeps the name=value part of the first Set-Cookie header. "JSESSIONID=ab; Path=/" gives
        // "JSESSIONID=ab". A missing header gives "", so the startsWith checks fail rather than
        // throw.
        return answer.headers().firstValue("Set-Cookie").orElse("").split(";")[0];
    }
}
