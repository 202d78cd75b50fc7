/*
 * Drives the login page: a successful admin login, three rejected credential sets, the refused
 * trigo_root account, and a page asked for before login. Each test starts from its own Browser
 * instance.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import java.net.http.HttpResponse;
import org.junit.jupiter.api.Test;

class EnterLoginTest
{
    /**
     * Every rejection shows this one text, so a bad password, unknown company, empty user name and
     * trigo_root are all checked against it.
     */
    private static final String INVALID = "Invalid user name, password or company code.";

    @Test
    void administratorLogsInAndIsForwardedToTheApplication() throws Exception
    {
        Browser browser = new Browser();
        HttpResponse<String> answer = browser.loginAdmin();
        // the application frame (PAGE_OBJ_TRIGO_APPLICATION) takes over; no login form comes back
        assertTrue(!answer.body().contains("chk_login_form"), answer.body());
        assertTrue(browser.get("/my_home.jsp").body().contains("my_home_form"));
    }

    @Test
    void wrongPasswordUnknownCompanyAndEmptyUserShowTheFormAgain() throws Exception
    {
        Browser browser = new Browser();
        // Each row is user name, password and company code, with one field made wrong per row.
        for (String[] login : new String[][] {{"Admin", "wrong", "acme"}, {"Admin", "admin", "nosuch"}, {"", "admin", "acme"}})
        {
            String page = browser.login(login[0], login[1], login[2]).body();
            assertTrue(page.contains("chk_login_form") && page.contains(INVALID), page);
        }
        // After three failed attempts the home page still shows the login form.
        assertTrue(browser.get("/my_home.jsp").body().contains("chk_login_form"));
    }

    @Test
    void trigoRootIsAlwaysRefused() throws Exception
    {
        Browser browser = new Browser();
        assertTrue(browser.login("trigo_root", "admin", "acme").body().contains(INVALID));
        // Posting straight to enterLogin.jsp checks that the refusal holds outside the login
        // helper too.
        assertTrue(browser.post("/utils/enterLogin.jsp", "username", "trigo_root", "password", "admin",
            "company_code", "acme").body().contains(INVALID));
    }

    @Test
    void pageOpenedWithoutSessionAsksForLoginAndComesBack() throws Exception
    {
        Browser browser = new Browser();
        // With trigo_login=1 and no session the page answers 200 with the login form, and logging
        // in then lands on my_home.
        HttpResponse<String> first = browser.get("/my_home.jsp?trigo_login=1");
        assertEquals(200, first.statusCode());
        assertTrue(first.body().contains("chk_login_form"));
        assertTrue(browser.loginAdmin().body().contains("my_home_form"));
    }
}
