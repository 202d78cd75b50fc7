/*
 * Logs in, loads three shell pages, and requests every script or style sheet they reference
 * outside /menu4/, expecting status 200 for each. Each page must yield at least five checked
 * files, so a page that stops referencing them fails too.
 */
package common.appsvr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class BrowserFilesTest
{
    /**
     * Case-insensitive match on src or href with an optional quote; e.g. src="/js/a.js" captures
     * /js/a.js.
     */
    private static final Pattern REFERENCE = Pattern.compile("(?i)(?:src|href)=[\"']?(/[^\"' >]+\\.(?:js|css|jsp))[\"' >]");

    @Test
    void everyScriptAndStyleSheetOfTheShellAndTheSiteMapIsServed() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        for (String page : new String[] {"/my_home.jsp", "/site_map_default.jsp", "/help/help_intro.jsp"})
        {
            String body = browser.get(page).body();
            int checked = 0;
            for (Matcher m = REFERENCE.matcher(body); m.find();)
            {
                String file = m.group(1);
                // the menu library's files are the menu part's, not the browser files'
                if (!file.startsWith("/menu4/") && (file.contains("/js/") || file.contains(".css")))
                {
                    assertEquals(200, browser.get(file).statusCode(), page + ": " + file);
                    checked++;
                }
            }
            // Fewer than five checked files fails, with the page body printed for diagnosis.
            assertTrue(checked >= 5, page + " " + checked + "\n" + body);
        }
    }
}
