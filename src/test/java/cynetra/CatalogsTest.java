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
class CatalogsTest
{
    @Test
    void hierarchyIsCreatedShownAndDeletedByAJob() throws Exception
    {
        HttpClient client = loggedIn();
        String specId = spec(client, "CtrSpec");
        String created = createHierarchy(client, "Colours", specId);
        assertTrue(created.contains("Created hierarchy successfully"), created);
        String ctrId = query("select ctr_id from tctg_ctr_category_tree where ctr_name = 'Colours'")[0][0];
        assertEquals("Colours", query("select cat_name from tctg_cat_category where cat_ctr_id = " + ctrId + " and cat_parent_id is null")[0][0]);

        String console = post(client, "/cynetra/category_tree_console.jsp");
        assertTrue(console.contains("radio_ctr_id value='" + ctrId + "'"), console);
        String detail = post(client, "/cynetra/category_tree_detail.jsp", "ctr_id", ctrId);
        assertTrue(detail.contains("Hierarchy detail for \"Colours\""), detail);
        assertTrue(detail.contains("CtrSpec/code"), detail);

        String confirm = post(client, "/cynetra/ctr_delete.jsp", "ctr_id", ctrId);
        assertTrue(confirm.contains("Caution note for delete: Colours"), confirm);
        String scheduled = post(client, "/cynetra/ctr_delete.jsp", "sequence", "5");
        assertTrue(scheduled.contains("Hierarchy delete has been scheduled"), scheduled);
        assertTrue(gone("select 1 from tctg_ctr_category_tree where ctr_id = " + ctrId), "the delete job removed the hierarchy");
        assertEquals(0, query("select 1 from tctg_cat_category where cat_ctr_id = " + ctrId).length);
    }

    @Test
    void catalogIsCreatedListedAndDeletedByAJobAndItsNameIsNotTakenTwice() throws Exception
    {
        HttpClient client = loggedIn();
        String specId = spec(client, "CtgSpec");
        createHierarchy(client, "Shelves", specId);
        String ctrId = query("select ctr_id from tctg_ctr_category_tree where ctr_name = 'Shelves'")[0][0];
        String created = createCatalog(client, "Shoes", specId, ctrId);
        assertTrue(created.contains("Catalog added success message"), created);
        String ctgId = query("select ctg_id from tctg_ctg_catalog where ctg_name = 'Shoes' and ctg_next_version_id = 999999999")[0][0];
        assertEquals(ctrId + "|" + specId, query("select ctg_ctr_id || '|' || ctg_spec_id from tctg_ctg_catalog where ctg_id = " + ctgId)[0][0]);

        String again = createCatalog(client, "Shoes", specId, ctrId);
        assertTrue(again.contains("Select diff name current in use by catalog or lookup table"), again);
        assertEquals(1, query("select 1 from tctg_ctg_catalog where ctg_name = 'Shoes'").length);

        String console = post(client, "/cynetra/ctg_console.jsp");
        assertTrue(console.contains("radio_ctg_id value='" + ctgId + "'") && console.contains(">Shoes</a>"), console);

        // a hierarchy that a catalog is built on is not offered for deletion
        String inUse = post(client, "/cynetra/ctr_delete.jsp", "ctr_id", ctrId);
        assertTrue(inUse.contains("Tree already in use: Shoes"), inUse);

        String confirm = post(client, "/cynetra/cat_delete.jsp", "catalog_id", ctgId);
        assertTrue(confirm.contains("Button will delete catalog: Shoes"), confirm);
        String scheduled = post(client, "/cynetra/cat_delete.jsp", "sequence", "5");
        assertTrue(scheduled.contains("Catalog delete scheduled"), scheduled);
        assertTrue(gone("select 1 from tctg_ctg_catalog where ctg_id = " + ctgId), "the delete job removed the catalog");
    }

    @Test
    void hierarchyNamesAreRequiredAndUnique() throws Exception
    {
        HttpClient client = loggedIn();
        String specId = spec(client, "DupSpec");
        createHierarchy(client, "Seasons", specId);
        String again = createHierarchy(client, "Seasons", specId);
        assertTrue(again.contains("Hierarchy name already exists: Seasons"), again);
        assertEquals(1, query("select 1 from tctg_ctr_category_tree where ctr_name = 'Seasons'").length);
        String noName = post(client, "/cynetra/ctr_create.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "");
        assertTrue(noName.contains("A value is required"), noName);
    }

    /** Imports a primary spec of the name with the nodes code (its primary key) and label; returns its id. */
    private static String spec(HttpClient client, String name) throws Exception
    {
        String b = "----ctg";
        String xml = "<spec name=\"" + name + "\" type=\"PRIMARY_SPEC\" primaryKey=\"code\"><node name=\"code\" type=\"STRING\"/>"
            + "<node name=\"label\" type=\"STRING\"/></spec>";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"doit\"\r\n\r\nimport\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"filetype\"\r\n\r\nXML\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"spec.xml\"\r\nContent-Type: text/xml\r\n\r\n"
            + xml + "\r\n--" + b + "--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + "/cynetra/import_spec.jsp"))
            .header("Content-Type", "multipart/form-data; boundary=" + b).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        client.send(request, HttpResponse.BodyHandlers.ofString());
        return query("select spc_id from spc where spc_name = '" + name + "' and spc_next_version_id = 999999999")[0][0];
    }

    /** Goes through the steps of the new hierarchy: name, inheritance, spec, display and path attributes, type, group. */
    private static String createHierarchy(HttpClient client, String name, String specId) throws Exception
    {
        String display = query("select nod_id from nod where nod_spec_id = " + specId + " and nod_name like '%/code'")[0][0];
        String[] values = {name, "false", specId, display, "-1", "CATEGORY_TREE", "1"};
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
        String display = query("select nod_id from nod where nod_spec_id = " + specId + " and nod_name like '%/label'")[0][0];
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
        for (int i = 0; i < 200; i++)
        {
            if (query(sql).length == 0)
            {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static HttpClient loggedIn() throws Exception
    {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        Browser.port();
        post(client, "/utils/enterLogin.jsp", "doit", "chk_login", "username", "Admin", "password", "admin", "company_code", "acme");
        return client;
    }

    private static String post(HttpClient client, String path, String... form) throws Exception
    {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2)
        {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String[][] query(String sql) throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            return db.executeQuery(sql);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
