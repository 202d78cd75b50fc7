/*
 * Logs in as a user whose role grants views of only a few pages. It then checks that the site map
 * lists just those pages.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

class SiteMapTest
{
    @Test
    void siteMapLinksOnlyThePagesTheRoleMayView() throws Exception
    {
        Browser browser = new Browser();
        // The granted views cover the site map, home tab, my home, settings and right pane, but
        // not the user view page.
        Browser.addUser(930, "mapreader", "PAGE_OBJ_SITE_MAP__view", "PAGE_OBJ_DEFAULT_LAYOUT_HOME_TAB__view",
            "PAGE_OBJ_MY_HOME__view", "PAGE_OBJ_USER_SETTINGS__view", "PAGE_OBJ_MENU_RIGHT_PANE__view");
        browser.login("mapreader", "secret", "acme");
        String page = browser.get("/site_map_default.jsp").body();
        assertTrue(page.contains("new PageNode(n7, \"<a href='/my_home.jsp'>My home</a>\")")
            && page.contains("<a href='/administration/user_settings.jsp'>My settings</a>"), page);
        // Both the address and that script variable must be absent from the page.
        assertTrue(!page.contains("/administration/user_view.jsp") && !page.contains("var n39 "), page);
    }
}
