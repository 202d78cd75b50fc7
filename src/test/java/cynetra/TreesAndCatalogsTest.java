/*
 * Tests hierarchies and catalogs end to end on a raw java.net.http client whose cookie store
 * carries the admin login across posts. spec seeds one fixed primary spec straight into the
 * database the first time it is needed, and every test builds on it. createHierarchy and
 * createCatalog then drive the wizards one sbm_step at a time. Deletions take two posts: the first
 * names the object and returns a confirmation, and the second (sequence 5) schedules a job.
 * Because the job runs apart from the request, gone polls the database for up to 20 seconds
 * instead of checking once.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import common.appsvr.Browser;
import common.context.DBContext;
import org.junit.jupiter.api.Test;

/** Hierarchies and catalogs: created through their wizards, listed, shown, deleted by a scheduled job. */
class TreesAndCatalogsTest
{
    @Test
    void hierarchyIsCreatedShownAndDeletedByAJob() throws Exception
    {
        HttpClient client = loggedIn();
        String specId = spec();
        // createHierarchy returns the page from the last wizard step, which carries the outcome
        // message.
        String created = createHierarchy(client, "Colours", specId);
        assertTrue(created.contains("The hierarchy was created"), created);
        String ctrId = Browser.query("select ctr_id from tctg_ctr_category_tree where ctr_name = 'Colours'")[0][0];
        // The root category, the one with no parent, carries the hierarchy's own name.
        assertEquals("Colours", Browser.query("select cat_name from tctg_cat_category where cat_ctr_id = " + ctrId + " and cat_parent_id is null")[0][0]);

        String console = post(client, "/cynetra/category_tree_console.jsp");
        assertTrue(console.contains("radio_ctr_id value='" + ctrId + "'"), console);
        String detail = post(client, "/cynetra/category_tree_detail.jsp", "ctr_id", ctrId);
        assertTrue(detail.contains("Hierarchy detail for \"Colours\""), detail);
        // The detail page shows CtgSpec/code, the attribute createHierarchy chose as the display
        // attribute.
        assertTrue(detail.contains("CtgSpec/code"), detail);

        String confirm = post(client, "/cynetra/ctr_delete.jsp", "ctr_id", ctrId);
        assertTrue(confirm.contains("Caution note for delete: Colours"), confirm);
        // This post sends no id, so it acts on the hierarchy named in the previous post, and the
        // two posts must stay in this order.
        String scheduled = post(client, "/cynetra/ctr_delete.jsp", "sequence", "5");
        assertTrue(scheduled.contains("Hierarchy delete has been scheduled"), scheduled);
        // The job also removes the hierarchy's categories, which the next check confirms.
        assertTrue(gone("select 1 from tctg_ctr_category_tree where ctr_id = " + ctrId), "the delete job removed the hierarchy");
        assertEquals(0, Browser.query("select 1 from tctg_cat_category where cat_ctr_id = " + ctrId).length);
    }

    @Test
    void catalogIsCreatedListedAndDeletedByAJobAndItsNameIsNotTakenTwice() throws Exception
    {
        HttpClient client = loggedIn();
        String specId = spec();
        // The catalog wizard needs an existing hierarchy, so one is created first.
        createHierarchy(client, "Shelves", specId);
        String ctrId = Browser.query("select ctr_id from tctg_ctr_category_tree where ctr_name = 'Shelves'")[0][0];
        String created = createCatalog(client, "Shoes", specId, ctrId);
        assertTrue(created.contains("The catalog was added"), created);
        // the event, queued after the page's commit, is kept
        assertEquals("1", Browser.value("select count(*) from taud_alo_audit_log where alo_event_name = 'CATALOG_ADDED' and alo_description like '%: Shoes'"));
        // Only the current version of the catalog has next version 999999999.
        String ctgId = Browser.query("select ctg_id from tctg_ctg_catalog where ctg_name = 'Shoes' and ctg_next_version_id = 999999999")[0][0];
        assertEquals(ctrId + "|" + specId, Browser.query("select ctg_ctr_id || '|' || ctg_spec_id from tctg_ctg_catalog where ctg_id = " + ctgId)[0][0]);

        String again = createCatalog(client, "Shoes", specId, ctrId);
        assertTrue(again.contains("Select diff name current in use by catalog or lookup table"), again);
        // The count covers every version, so the refused second catalog stored nothing at all.
        assertEquals(1, Browser.query("select 1 from tctg_ctg_catalog where ctg_name = 'Shoes'").length);

        String console = post(client, "/cynetra/ctg_console.jsp");
        assertTrue(console.contains("radio_ctg_id value='" + ctgId + "'") && console.contains(">Shoes</a>"), console);

        // a hierarchy that a catalog is built on is not offered for deletion
        String inUse = post(client, "/cynetra/ctr_delete.jsp", "ctr_id", ctrId);
        // The confirmation page refuses a hierarchy that a catalog uses and names that catalog.
        assertTrue(inUse.contains("Tree already in use: Shoes"), inUse);

        String confirm = post(client, "/cynetra/cat_delete.jsp", "catalog_id", ctgId);
        assertTrue(confirm.contains("Button will delete catalog: Shoes"), confirm);
        // As with the hierarchy, this post acts on the catalog chosen in the previous post.
        String scheduled = post(client, "/cynetra/cat_delete.jsp", "sequence", "5");
        assertTrue(scheduled.contains("Catalog delete scheduled"), scheduled);
        assertTrue(gone("select 1 from tctg_ctg_catalog where ctg_id = " + ctgId), "the delete job removed the catalog");
    }

    @Test
    void hierarchyNamesAreRequiredAndUnique() throws Exception
    {
        HttpClient client = loggedIn();
        String specId = spec();
        createHierarchy(client, "Seasons", specId);
        String again = createHierarchy(client, "Seasons", specId);
        assertTrue(again.contains("Hierarchy name already exists: Seasons"), again);
        assertEquals(1, Browser.query("select 1 from tctg_ctr_category_tree where ctr_name = 'Seasons'").length);
        // Step 0 of the hierarchy wizard is the name, and an empty value there is refused.
        String noName = post(client, "/cynetra/ctr_create.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "");
        assertTrue(noName.contains("A value is required"), noName);
    }

    /**
     * The id of the primary spec CtgSpec with the nodes code (its primary key) and label, stored
     * once as the spec pages store a spec, under ids of its own (9001, nodes 90011 to 90013) so
     * that the ids other tests' specs get from the sequences stay as they were.
     */
    private static String spec() throws Exception
    {
        // Seeds only when spec 9001 is absent, so later calls, even from other tests, just return
        // the id.
        if (Browser.query("select 1 from spc where spc_id = 9001").length == 0)
        {
            // The spec belongs to company acme, the company code the login posts use.
            String cmp = Browser.query("select cmp_id from tsec_cmp_company where cmp_code = 'acme'")[0][0];
            // Rows: the spec, its TYPE and PRIMARY_KEY attributes (PRIMARY_KEY pointing at node
            // 90012, CtgSpec/code), the root node, the code and label nodes with their STRING
            // types, and two hierarchy rows tying code and label to the root; each row is version
            // 1 with next version 999999999, making it current.
            String[] rows = {
                "insert into tctg_spc_specification values (9001, " + cmp + ", 'CtgSpec', 1, 999999999)",
                "insert into tctg_spa_spec_attribute values (9001, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
                "insert into tctg_spa_spec_attribute values (9001, 'PRIMARY_KEY', '90012', 1, 999999999)",
                "insert into tctg_nod_node values (90011, 9001, " + cmp + ", 'CtgSpec', 'ROOTNODE', 1, 999999999)",
                "insert into tctg_nod_node values (90012, 9001, " + cmp + ", 'CtgSpec/code', 'TYPE', 1, 999999999)",
                "insert into tctg_nod_node values (90013, 9001, " + cmp + ", 'CtgSpec/label', 'TYPE', 1, 999999999)",
                "insert into tctg_noa_node_attribute values (90012, 'TYPE', 'STRING', 1, 999999999)",
                "insert into tctg_noa_node_attribute values (90013, 'TYPE', 'STRING', 1, 999999999)",
                "insert into tctg_noh_node_hierarchy values (9001, 90011, 90012, 0, 1, 999999999)",
                "insert into tctg_noh_node_hierarchy values (9001, 90011, 90013, 1, 1, 999999999)"};
            DBContext db = new DBContext();
            try
            {
                for (String row : rows)
                {
                    db.executeUpdate(row);
                }
            }
            finally
            {
                // cleanUp runs in finally, so the DBContext is released even when an insert
                // throws.
                db.cleanUp();
            }
        }
        return "9001";
    }

    /** Goes through the steps of the new hierarchy: name, inheritance, spec, display and path attributes, type, group. */
    private static String createHierarchy(HttpClient client, String name, String specId) throws Exception
    {
        // For CtgSpec this finds 90012, the code node, which becomes the display attribute.
        String display = Browser.query("select nod_id from nod where nod_spec_id = " + specId + " and nod_name like '%/code'")[0][0];
        // The array index is the step number: 0 name, 1 inheritance false, 2 spec, 3 display node,
        // 4 path attribute -1, 5 tree type, 6 group 1.
        String[] values = {name, "false", specId, display, "-1", "CATEGORY_TREE", "1"};
        // A first post with no step fields opens the wizard before the steps are posted.
        String page = post(client, "/cynetra/ctr_create.jsp");
        for (int i = 0; i < values.length; i++)
        {
            page = post(client, "/cynetra/ctr_create.jsp", "sbm_step", "" + i, "sbm_doit", "select", "sbm_value", values[i]);
        }
        return page;
    }

    /** Goes through the steps of the new catalog: spec, display attribute, group, name, hierarchy (no inheritance step). */
    private static String createCatalog(HttpClient client, String name, String specId, String ctrId) throws Exception
    {
        // The catalog uses the label node (90013 for CtgSpec) as its display attribute.
        String display = Browser.query("select nod_id from nod where nod_spec_id = " + specId + " and nod_name like '%/label'")[0][0];
        // Each entry pairs a step number with its value; step 2 is never posted, so the wizard
        // goes from step 1 to step 3.
        String[][] steps = {{"0", specId}, {"1", display}, {"3", "1"}, {"4", name}, {"5", ctrId}};
        String page = post(client, "/cynetra/cat_create.jsp");
        for (String[] step : steps)
        {
            page = post(client, "/cynetra/cat_create.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
        }
        return page;
    }

    /** Waits (up to 20 s) until the query finds no row. */
    private static boolean gone(String sql) throws Exception
    {
        // 200 tries 100 ms apart give the 20 seconds; on timeout it returns false, and the
        // caller's assertTrue fails with its message.
        for (int i = 0; i < 200; i++)
        {
            if (Browser.query(sql).length == 0)
            {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static HttpClient loggedIn() throws Exception
    {
        // Same login as in the other tests: one cookie store per client keeps the admin session
        // for every later post.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        Browser.port();
        post(client, "/utils/enterLogin.jsp", "doit", "chk_login", "username", "Admin", "password", "admin", "company_code", "acme");
        return client;
    }

    private static String post(HttpClient client, String path, String... form) throws Exception
    {
        StringBuilder body = new StringBuilder();
        // form alternates names and values: ("ctr_id", "5") becomes ctr_id=5, and a call with no
        // pairs, as for the console pages, posts an empty body.
        for (int i = 0; i < form.length; i += 2)
        {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        // The page body is returned whatever the status code, and the callers check its text.
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
