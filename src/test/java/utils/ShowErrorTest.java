/*
 * Checks the two error routes: a page that fails while running sends the browser by script to
 * error.jsp, and a failure before the page's own handling shows the message directly. In both, no
 * "Exception" text reaches the page.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.locale.MessageBundle;
import common.locale.ResourceList;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ShowErrorTest
{
    /**
     * Read from the message bundle in English, so the checks follow the bundle text.
     */
    private static final String MESSAGE = MessageBundle.getMessage(ResourceList.GENERAL_INFO_SERVER_ERROR_OCCURRED, Locale.ENGLISH, null).toString();

    @Test
    void pageThatThrowsSendsTheAdminToTheErrorPageWithoutDetails() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        // no such user: the page fails on the missing profile
        String page = browser.get("/administration/user_brief_view.jsp?user_id=999999").body();
        // The failing page only carries the redirect script; the message itself is then read from
        // error.jsp.
        assertTrue(page.contains("top.document.location.href = \"/utils/error.jsp\"") && !page.contains("Exception"), page);
        assertTrue(browser.get("/utils/error.jsp").body().contains(MESSAGE));
    }

    @Test
    void errorHandedToTheServerShowsTheErrorPageWithoutDetails() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        // a query the page cannot read fails before the page's own error handling
        String page = browser.get("/site_map_default.jsp?trigo_login=%FF").body();
        assertTrue(page.contains(MESSAGE) && !page.contains("Exception"), page);
    }
}
