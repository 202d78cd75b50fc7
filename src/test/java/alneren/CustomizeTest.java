/*
 * Drives page customisation for the admin. A new page with one module is saved and shown on the
 * home page, then given a links parameter, minimised and deleted. One DBContext stays open across
 * all checks and is released in finally. The page and instance ids are read back after the first
 * save from the join of tper_pag_page and tper_prf_preferences.
 */
package alneren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import org.junit.jupiter.api.Test;

class CustomizeTest
{
    @Test
    void createPageAddModuleSetParameterMinimiseAndDeletePage() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        assertTrue(browser.get("/alneren/customize.jsp").body().contains("name=\"per_form\""));
        // page_id 0 and add 1,1 are expected to create a page with a single module, whose module
        // id reads back as 1.
        browser.post("/alneren/save_customize.jsp", "page_id", "0", "page_name", "Supplier links", "remove", "",
            "move", "", "add", "1,1", "delete_page", "0");
        DBContext db = new DBContext();
        try
        {
            String[][] rows = db.executeQuery("select p.pag_id, f.prf_instance_id, f.prf_module_id from tper_pag_page p"
                + " join tper_prf_preferences f on f.prf_page_id = p.pag_id where p.pag_title = 'Supplier links'");
            // Exactly one preference row means the page holds just the added module instance.
            assertEquals(1, rows.length);
            assertEquals("1", rows[0][2]);
            String pageId = rows[0][0];
            String instanceId = rows[0][1];

            String home = browser.post("/my_home.jsp", "page_id", pageId).body();
            assertTrue(home.contains("Supplier links") && home.contains("module_" + instanceId), home);

            assertTrue(browser.post("/alneren/edit_params.jsp", "page_id", pageId, "instance_id", instanceId).body()
                .contains("name='links'"));
            // The links value is a URL, a space and a label; the home page renders it as an anchor
            // with that URL and text.
            browser.post("/alneren/save_params.jsp", "__page_id__", pageId, "__instance_id__", instanceId, "links",
                "http://example.com/parts Parts catalogue");
            assertEquals("http://example.com/parts Parts catalogue", db.executeQuery(
                "select ipa_value from tper_ipa_instance_param where ipa_instance_id = " + instanceId + " and ipa_name = 'links'")[0][0]);
            assertTrue(browser.post("/my_home.jsp", "page_id", pageId).body()
                .contains("<a href='http://example.com/parts'>Parts catalogue</a>"));

            // Posting minimized 0 for the instance is expected to leave prf_minimized at 1 and
            // hide the module's links.
            home = browser.post("/my_home.jsp", "page_id", pageId, "instance_id", instanceId, "minimized", "0").body();
            assertTrue(!home.contains("Parts catalogue"), home);
            assertEquals("1", db.executeQuery("select prf_minimized from tper_prf_preferences where prf_instance_id = " + instanceId)[0][0]);

            // delete_page 1 removes both the page and its preference rows, which the two counts
            // below check.
            browser.post("/alneren/save_customize.jsp", "page_id", pageId, "page_name", "Supplier links", "remove", "",
                "move", "", "add", "", "delete_page", "1");
            assertEquals(0, db.executeQuery("select pag_id from tper_pag_page where pag_id = " + pageId).length);
            assertEquals(0, db.executeQuery("select prf_instance_id from tper_prf_preferences where prf_page_id = " + pageId).length);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
