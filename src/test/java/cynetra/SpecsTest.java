/*
 * Tests the spec pages through a raw java.net.http client: form posts are URL-encoded by hand, and
 * imports go up as a hand-built multipart upload. loggedIn gives each client its own
 * CookieManager, so the admin session from the login post carries through all later posts on that
 * client. spec_tree.jsp builds or edits a spec across several posts, and only save_spec stores it,
 * so the order of the posts matters. Results are checked in the returned HTML, where ids are
 * pulled out with regular expressions, and in the database through Browser.query and
 * Browser.value, counting as current only rows whose next version id is 999999999.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

class SpecsTest
{
    /**
     * The spec editor page that every tree action below is posted to.
     */
    private static final String TREE = "/cynetra/spec_tree.jsp";

    @Test
    void specIsBuiltWithAnEnumerationAndASubSpecSavedListedAndViewed() throws Exception
    {
        HttpClient client = loggedIn();
        // The specname form field is empty, so the spec's name has to come from the XML's name
        // attribute; importedSpecWithoutANameIsRefused covers the case where neither gives one.
        String imported = upload(client, "", "<spec name=\"Sizes\" type=\"SUB_SPEC\"><node name=\"width\" type=\"NUMBER\">"
            + "<attribute name=\"PRECISION\" value=\"2\"/></node></spec>");
        assertTrue(imported.contains("Spec was uploaded from file"), imported);
        // The sub-spec popup for node path Boot lists each sub spec as an add_subspec_form call,
        // and the pattern pins the one whose id is Sizes', capturing that id in group 1 for the
        // later new_node post.
        String subSpecs = post(client, "/pelbedex/subspec_popup.jsp", "nodepath", "Boot");
        Matcher sub = Pattern.compile("add_subspec_form\\(\"(" + Browser.value("select spc_id from tctg_spc_specification where spc_name = 'Sizes'")
            + ")\", \"Boot\"\\)").matcher(subSpecs);
        assertTrue(sub.find(), subSpecs);

        // specid -1 starts a new, unsaved primary spec.
        post(client, TREE, "doit", "new_with_type", "specid", "-1", "spec_type", "PRIMARY_SPEC");
        // An empty name at step 1 is refused, and the next post supplies the name Boot.
        String noName = post(client, TREE, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "");
        assertTrue(noName.contains("A value is required"), noName);
        post(client, TREE, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "Boot");
        // The added node is addressed afterwards as Boot/NewAttribute.
        post(client, TREE, "doit", "new_node", "node_path", "Boot");
        // The detail fields of the pending node are sent with the next action, so this single post
        // names it sku with MAXLENGTH 20 and also adds another node.
        post(client, TREE, "detail_path", "Boot/NewAttribute", "detail_name", "sku", "detail_attr_MAXLENGTH", "20",
            "doit", "new_node", "node_path", "Boot");
        // In the same way, this post makes the second new node colour, a string enumeration,
        // before set_pk marks Boot/sku as the primary key.
        post(client, TREE, "detail_path", "Boot/NewAttribute", "detail_name", "colour", "detail_type", "STRING_ENUMERATION",
            "doit", "set_pk", "node_path", "Boot/sku");
        String values = post(client, "/cynetra/spec_enum_popup.jsp", "nodepath", "Boot/colour", "type", "STRING_ENUMERATION",
            "doit", "_add_enum", "enum_value", "red");
        assertTrue(values.contains("<td>red</td>"), values);
        // sub_spec_id attaches Sizes under Boot, which makes its width node appear below as
        // Boot/width.
        post(client, TREE, "doit", "new_node", "node_path", "Boot", "sub_spec_id", sub.group(1));
        String saved = post(client, TREE, "doit", "save_spec");
        assertTrue(saved.contains("Boot: Changes have been saved"), saved);

        String console = post(client, "/cynetra/specs_console.jsp", "spec_type", "PRIMARY_SPEC");
        // DOTALL lets the lazy .*? span line breaks from the Boot cell to the first
        // editspec_webaction call after it, whose first argument (group 1) is Boot's spec id.
        Matcher row = Pattern.compile("<td>Boot</td>.*?editspec_webaction\\(document.editspec_webaction_form, (\\d+),", Pattern.DOTALL)
            .matcher(console);
        assertTrue(row.find(), console);
        String view = post(client, TREE, "doit", "view", "specid", row.group(1));
        for (String node : new String[] {"Boot/sku", "Boot/colour", "Boot/width"})
        {
            assertTrue(view.contains("perform_node_action('detail', '" + node + "')"), view);
        }
        // The view is read-only, so it must not offer to add nodes.
        assertFalse(view.contains("add_new_node('Boot')"), view);

        // Sorting by nod_name makes row 0 Boot/colour and row 1 Boot/sku; excluding colour's
        // MAXLENGTH leaves one attribute row for each of the two nodes.
        String[][] rows = Browser.query("select nod_name, noa_value from nod, noa, spc where spc_name = 'Boot' and nod_spec_id = spc_id"
            + " and noa_node_id = nod_id and noa_name in ('STRING_ENUMERATION', 'MAXLENGTH') and nod_next_version_id = 999999999"
            + " and not (nod_name = 'Boot/colour' and noa_name = 'MAXLENGTH')"
            + " and noa_next_version_id = 999999999 order by nod_name");
        assertEquals("Boot/colour|red", rows[0][0] + "|" + rows[0][1]);
        assertEquals("Boot/sku|20", rows[1][0] + "|" + rows[1][1]);
        // Exactly one current hierarchy link from Boot to a node of Sizes shows that the sub spec
        // was attached once.
        assertEquals(1, Browser.query("select 1 from noh, nod where noh_spec_id = " + row.group(1) + " and noh_child_node_id = nod_id"
            + " and nod_spec_id = " + sub.group(1) + " and noh_next_version_id = 999999999").length);
        // The PRIMARY_KEY attribute stores a node id, and the join turns it back into the node's
        // name.
        assertEquals("Boot/sku", Browser.query("select nod_name from spa, nod where spa_spec_id = " + row.group(1)
            + " and spa_name = 'PRIMARY_KEY' and nod_id = spa_value")[0][0]);
    }

    @Test
    void importedSpecWithoutANameIsRefused() throws Exception
    {
        String refused = upload(loggedIn(), "", "<spec type=\"PRIMARY_SPEC\"><node name=\"a\" type=\"STRING\"/></spec>");
        assertTrue(refused.contains("Error uploading the spec"), refused);
        // A refused import leaves no spec stored under an empty name.
        assertEquals(0, Browser.query("select 1 from spc where spc_name = ''").length);
    }

    @Test
    void savingAgainMakesANewVersionAndDeletingClosesTheSpec() throws Exception
    {
        HttpClient client = loggedIn();
        // Here the name comes from the specname field, since the XML has no name attribute.
        upload(client, "Socks", "<spec type=\"SECONDARY_SPEC\"><node name=\"size\" type=\"NUMBER_ENUMERATION\"/></spec>");
        String id = Browser.query("select spc_id from spc where spc_name = 'Socks'")[0][0];
        post(client, TREE, "doit", "edit", "specid", id);
        // "big" is not a number, so the NUMBER_ENUMERATION popup does not list it.
        String notNumber = post(client, "/cynetra/spec_enum_popup.jsp", "nodepath", "Socks/size", "type", "NUMBER_ENUMERATION",
            "doit", "_add_enum", "enum_value", "big");
        assertFalse(notNumber.contains("<td>big</td>"), notNumber);
        // Renaming size to length and saving closes the old node row and writes a new current one,
        // so ordering by version id gives the closed row first.
        post(client, TREE, "detail_path", "Socks/size", "detail_name", "length", "doit", "save_spec");
        String[][] versions = Browser.query("select nod_name, nod_next_version_id from nod where nod_spec_id = " + id + " and nod_name like 'Socks/%'"
            + " order by nod_version_id");
        assertEquals(2, versions.length);
        assertEquals("Socks/size", versions[0][0]);
        assertFalse("999999999".equals(versions[0][1]));
        assertEquals("Socks/length|999999999", versions[1][0] + "|" + versions[1][1]);

        String deleted = post(client, "/cynetra/specs_console.jsp", "doit", "delete", "spec_ids", id, "spec_type", "SECONDARY_SPEC");
        assertTrue(deleted.contains("Spec deleted successfully: Socks"), deleted);
        // Deletion leaves no current version, but both stored versions remain, so deleting closes
        // the spec rather than removing its rows.
        assertEquals(0, Browser.query("select 1 from spc where spc_id = " + id + " and spc_next_version_id = 999999999").length);
        assertEquals(2, Browser.query("select 1 from tctg_spc_specification where spc_id = " + id).length);
    }

    @Test
    void deletingTheKeyNodeSavesTheSpecWithoutAPrimaryKey() throws Exception
    {
        HttpClient client = loggedIn();
        // primaryKey names sku as the key node, so the spec starts with a PRIMARY_KEY attribute.
        upload(client, "Gloves", "<spec type=\"PRIMARY_SPEC\" primaryKey=\"sku\"><node name=\"sku\" type=\"STRING\"/>"
            + "<node name=\"size\" type=\"STRING\"/></spec>");
        String id = Browser.value("select spc_id from spc where spc_name = 'Gloves'");
        post(client, TREE, "doit", "edit", "specid", id);
        post(client, TREE, "doit", "delete_node", "node_path", "Gloves/sku");
        String saved = post(client, TREE, "doit", "save_spec");
        assertTrue(saved.contains("Gloves: Changes have been saved"), saved);
        // Saving after deleting the key node leaves no current PRIMARY_KEY attribute.
        assertEquals(0, Browser.query("select 1 from spa where spa_spec_id = " + id + " and spa_name = 'PRIMARY_KEY'"
            + " and spa_next_version_id = 999999999").length);
    }

    private static HttpClient loggedIn() throws Exception
    {
        // Each client has its own cookie store, which keeps separate tests' sessions apart.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // Requests go to localhost on the port Browser.port() reports, the same call every URL
        // below uses.
        Browser.port();
        post(client, "/utils/enterLogin.jsp", "doit", "chk_login", "username", "Admin", "password", "admin", "company_code", "acme");
        return client;
    }

    private static String post(HttpClient client, String path, String... form) throws Exception
    {
        StringBuilder body = new StringBuilder();
        // form holds alternating names and values, so ("doit", "view", "specid", "7") becomes
        // doit=view&specid=7; an empty form gives an empty body, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2)
        {
            // Only values are encoded as UTF-8, so names must already be safe in a URL.
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        // The body is returned whatever the status code; the tests judge the outcome by the page
        // text alone.
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Posts a spec XML file to the import page as a browser's file upload does. */
    private static String upload(HttpClient client, String specName, String xml) throws Exception
    {
        // Every part opens with "--" plus this boundary, and the body ends with the boundary
        // followed by "--"; the CRLF line breaks are what multipart form data requires.
        String b = "----specs";
        // The specname part is sent even when empty, which the import page reads as giving no
        // name.
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"doit\"\r\n\r\nimport\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"filetype\"\r\n\r\nXML\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"specname\"\r\n\r\n" + specName + "\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"spec.xml\"\r\nContent-Type: text/xml\r\n\r\n"
            + xml + "\r\n--" + b + "--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + "/cynetra/import_spec.jsp"))
            .header("Content-Type", "multipart/form-data; boundary=" + b).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
