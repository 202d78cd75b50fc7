/*
 * Checks that the frame sent back at login builds its menus from the user's rights, and that its
 * entries and the About script reach real pages. Admin gets the Product Manager button, My
 * settings and every stored script. The viewer gets Home, Sign out and only the script mapped to
 * his role. The @BeforeAll setup runs once before the tests and creates role 920 with its script
 * mapping, plus two script files for company acme. The second test depends on that data.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CcdMainTest
{
    /** A user whose role may view only his home page and the frame, and run the script "Stock". */
    @BeforeAll
    static void createViewer() throws Exception
    {
        Browser.addUser(920, "viewer", "PAGE_OBJ_MY_HOME__view", "PAGE_OBJ_MENU_RIGHT_PANE__view");
        DBContext db = new DBContext();
        try
        {
            // The insert-select takes the company from role 920's own row, so the mapping lands in
            // that role's company. If the role row is absent, nothing is inserted.
            db.executeUpdate("insert into tsec_rsm_role_to_script_map (rsm_company_id, rsm_role_id, rsm_script_name)"
                + " select rol_company_id, 920, 'Stock' from tsec_rol_role where rol_role_id = 920");
            // Both scripts are stored, but only "Stock" is mapped to the role. Admin must
            // therefore list both, while the viewer must not list "Price list".
            for (String script : new String[] {"Price list", "Stock"})
            {
                // The path is built by concatenation under /scripts/trigo_app/, and the company
                // comes from cmp_code 'acme'.
                db.executeUpdate("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path) select cmp_id,"
                    + " '/scripts/trigo_app/" + script + "' from tsec_cmp_company where cmp_code = 'acme'");
            }
        }
        finally
        {
            // Runs in finally so the context is cleaned up even when an insert throws.
            db.cleanUp();
        }
    }

    @Test
    void loginGivesTheFrameWithTheMenusOfTheUsersRightsAndTheirEntriesOpenThePages() throws Exception
    {
        Browser admin = new Browser();
        String frame = admin.loginAdmin().body();
        // Passing the frame as the message prints the whole page when a check fails.
        assertTrue(frame.contains("new MenuButton(\"Product Manager\"") && frame.contains("new RPMI('My settings'")
            && frame.contains("mb.write();"), frame);

        Browser viewer = new Browser();
        frame = viewer.login("viewer", "secret", "acme").body();
        assertTrue(frame.contains("new MenuButton(\"Home\"") && frame.contains("new RPMI('Sign out'"), frame);
        // These are the admin-only items, so their absence shows the menus follow the viewer's
        // rights.
        assertTrue(!frame.contains("Product Manager") && !frame.contains("'My settings'"), frame);

        // The group captures the second quoted argument up to the next quote. For new RPMI('My
        // home', 'a.jsp' it captures a.jsp.
        Matcher entry = Pattern.compile("new RPMI\\('My home', '([^']+)'").matcher(frame);
        assertTrue(entry.find(), frame);
        // The URL is fetched with the viewer's own session, so the viewer's rights must allow the
        // target page.
        HttpResponse<String> page = viewer.get(entry.group(1));
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("my_home_form"), page.body());
    }

    @Test
    void customApplicationsMenuListsAllScriptsForAdminsAndTheRolesScriptsForOthers() throws Exception
    {
        String frame = new Browser().loginAdmin().body();
        assertTrue(frame.contains("new RPMI('Price list'") && frame.contains("new RPMI('Stock'"), frame);

        frame = new Browser().login("viewer", "secret", "acme").body();
        // The exact entry text also fixes the URL the Stock entry opens.
        assertTrue(!frame.contains("'Price list'") && frame.contains("new RPMI('Stock', 'custom_page.jsp?script_name=Stock'"), frame);
    }

    @Test
    void aboutPageReadsThePageIdInTheRightFrameOfTheFirstFrame() throws Exception
    {
        Browser admin = new Browser();
        String frame = admin.loginAdmin().body();
        // Help > About page: the window's first frame (contentmain) is the frameset that holds the right frame
        assertTrue(frame.contains("var contentframe = trigoframe;\n        if (contentframe != null)\n        {   \n        \tvar versionString")
            && frame.contains("id = contentframe.rightframe.window.document.getElementById(\"pageId\");")
            && frame.indexOf("<IFRAME name=contentmain id=\"content_main\"") == frame.indexOf("<IFRAME"), frame);
        // The right frame's address is read from the enterprise frameset rather than assumed.
        Matcher right = Pattern.compile("<FRAME name=\"rightframe\" src='([^']+)'").matcher(admin.get("/cynetra/ccd_enterprise.jsp").body());
        assertTrue(right.find());
        String page = admin.get(right.group(1)).body();
        // These hidden fields are what the About script reads through contentframe.rightframe.
        assertTrue(page.contains("<input type=hidden id='pageId' value='") && page.contains("id='pageStr' value='PAGE_OBJ_"), page);
    }
}
