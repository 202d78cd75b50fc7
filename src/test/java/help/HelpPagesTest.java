/*
 * Checks the help pages served by the application. The page list is built from the compiled help
 * classes, each page must open with help text, and each local help link or image found on them
 * must answer with a page rather than the login form. A help page also needs a login but no
 * rights.
 */
package help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class HelpPagesTest
{
    /**
     * Captures a link target from href, src or action, allowing backslash-escaped quotes as inside
     * JavaScript strings (group 1), or from a window.open call (group 2). For example,
     * href="../images/a.gif" yields ../images/a.gif.
     */
    private static final Pattern LINK = Pattern.compile("(?:href|src|action)\\s*=\\s*\\\\?[\"']?([^\"'\\\\ >]+)|window\\.open\\('([^']+)'");

    /** Pages that the first commit links to but does not have. */
    private static final Set<String> NOT_IN_FIRST_COMMIT = Set.of("/help/help_release_notes_22.jsp", "/utils/buttons_list.jsp");

    /** Every page class under help, as the URL it is served at. */
    private static List<String> helpPages() throws Exception
    {
        // The classes root is taken from where help_intro was loaded. Walking its help folder and
        // relativizing gives paths such as help/home/x.class, which map to /help/home/x.jsp.
        // Nested classes, whose names contain $, are skipped.
        Path classes = Paths.get(help_intro.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(classes.resolve("help")))
        {
            return files.map(f -> classes.relativize(f).toString().replace('\\', '/'))
                .filter(f -> f.endsWith(".class") && !f.contains("$"))
                .map(f -> "/" + f.replace(".class", ".jsp")).sorted().collect(Collectors.toList());
        }
    }

    @Test
    void everyHelpPageOpensWithItsText() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        List<String> pages = helpPages();
        // The fixed count of 47 makes this test fail whenever a help page is added or removed,
        // until the count is updated.
        assertEquals(47, pages.size());
        for (String page : pages)
        {
            HttpResponse<String> answer = browser.get(page);
            String body = answer.body();
            assertEquals(200, answer.statusCode(), page);
            // Each page must show one of the two headings and none of the markers of a login form,
            // error page, exception or unresolved text.
            assertTrue(body.contains("Introduction to the help") || body.contains("Release Notes"), page + "\n" + body);
            assertFalse(body.contains("chk_login_form") || body.contains("/utils/error.jsp") || body.contains("Exception")
                || body.contains("???"), page + "\n" + body);
        }
    }

    @Test
    void everyHelpLinkAndHelpImageAnswers() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        Set<String> targets = new TreeSet<String>();
        List<String> pages = helpPages();
        // The product help page is added as an extra starting point, so its links are collected
        // too.
        pages.add("/utils/product_help.jsp");
        for (String page : pages)
        {
            Matcher m = LINK.matcher(browser.get(page).body());
            while (m.find())
            {
                // Relative targets are resolved against the page URL; for example, images/x.gif on
                // /help/a.jsp gives /help/images/x.gif. Only host-less jsp paths under help or
                // utils, and help images, are kept.
                URI target = URI.create(page).resolve(m.group(1) != null ? m.group(1) : m.group(2));
                String path = target.getPath();
                if (target.getHost() == null && path.matches("/(help|utils)/.*\\.jsp|/help/images/.*"))
                {
                    targets.add(path);
                }
            }
        }
        // Requiring two known targets guards against the pattern silently matching nothing.
        assertTrue(targets.contains("/utils/icons_list.jsp") && targets.contains("/help/content/build_cat_tree_content.jsp"), targets.toString());
        // Targets listed in NOT_IN_FIRST_COMMIT are not requested.
        targets.removeAll(NOT_IN_FIRST_COMMIT);
        for (String target : targets)
        {
            HttpResponse<String> answer = browser.get(target);
            assertEquals(200, answer.statusCode(), target);
            assertFalse(answer.body().contains("chk_login_form"), target);
        }
    }

    @Test
    void helpPageAsksForLoginAndThenOpensForAUserWithoutRights() throws Exception
    {
        Browser browser = new Browser();
        Browser.port();
        // A fresh Browser with no login gets the login form. User 910, created with no page
        // rights, then sees the page text.
        assertTrue(browser.get("/help/home/login_home_help.jsp").body().contains("chk_login_form"));
        Browser.addUser(910, "reader");
        browser.login("reader", "secret", "acme");
        assertTrue(browser.get("/help/home/login_home_help.jsp").body().contains("How can I login"));
    }
}
