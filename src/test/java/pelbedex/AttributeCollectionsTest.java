/*
 * Works the attribute collection pages and their XML servers through an HttpClient that keeps
 * cookies. Specs are uploaded or built, a collection is created, and attributes are found with the
 * selection server's search. They are then added or taken out through the group server, and the
 * saved rows are checked in the agr, agd and agn tables. Selections are sent as small XML
 * documents, URL-encoded into form bodies by enc. The ids they carry are scraped from the previous
 * XML answer with regular expressions, so each step feeds the next. Each test uses its own spec
 * and collection names because lookups go by name.
 */
package pelbedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

class AttributeCollectionsTest
{
    private static final String GROUP = "/pelbedex/attribute_group.jsp";
    private static final String SERVER = "/cynetra/attributeGroupServer.jsp";
    /**
     * The group server pages both its spec list and its node list. Each call asks for the first
     * ten of each.
     */
    private static final String PAGING = "&spec_start=0&spec_max_res=10&node_start=0&node_max_res=10";

    @Test
    void collectionIsMadeFromSpecAttributesEditedAndListed() throws Exception
    {
        HttpClient client = loggedIn();
        String specId = uploadSpec(client, "Clog");
        // A grp_id of -1 asks for a new collection.
        String created = post(client, GROUP, "doit=save&grp_id=-1&grp_name=Shoes&grp_desc=&grp_type=GENERAL");
        assertTrue(created.contains("Attribute collection created"), created);
        String id = Browser.query("select agr_attr_group_id from agr where agr_attr_group_name = 'Shoes'")[0][0];

        // This dynamic selection uses wildcards: spec names starting with Cl and node names
        // starting with s. The Clog spec has sku, colour and size, so two of its nodes match.
        String found = post(client, "/pelbedex/attributeSelectionServer.jsp", "doit=SEARCH&browseMaxResults=10&listMaxResults=10"
            + "&isSpecOnly=false&searchSelection=" + enc("<attributeSelection type='dynamic'><specName>Cl*</specName><nodeName>s*</nodeName></attributeSelection>"));
        // Only nodes of the uploaded Clog spec whose path starts with Clog/s are matched. The
        // first match is expected to be sku, which the added list confirms below; the second find
        // gives the other matching node.
        Matcher nodes = Pattern.compile("<node id=\"(\\d+)\" specId=\"" + specId + "\" localized=\"false\">Clog/s").matcher(found);
        assertTrue(nodes.find(), found);
        String sku = nodes.group(1);
        assertTrue(nodes.find(), found);
        // Both nodes are added as a static selection, so the answer lists them with dynamic false.
        String added = post(client, SERVER, "doit=ADD&attr_group_id=" + id + PAGING + "&attribute_selection="
            + enc("<attributeSelection type='static'><spec id='" + specId + "'><node id='" + sku + "'/><node id='" + nodes.group(1) + "'/></spec></attributeSelection>"));
        assertTrue(added.contains("<spec id=\"" + specId + "\" dynamic=\"false\">Clog</spec>"), added);
        assertTrue(added.contains("<node id=\"" + sku + "\" dynamic=\"false\">Clog/sku</node>"), added);

        String edit = post(client, GROUP, "doit=edit&grp_id=" + id);
        // The edit page fills the name field and creates a script object with the collection's id.
        assertTrue(edit.contains("name=\"grp_name\" value=\"Shoes\"") && edit.contains("new AttributeGroup(" + id + ")"), edit);
        // Saving with the existing grp_id updates that collection instead of creating another.
        String updated = post(client, GROUP, "doit=save&grp_id=" + id + "&grp_name=Boots&grp_desc=Boot+sizes&grp_type=GENERAL");
        assertTrue(updated.contains("Attribute collection updated"), updated);

        String console = post(client, "/pelbedex/attribute_group_console.jsp", "");
        // The console row shows the new name, the GENERAL type shown as General, and the new
        // description.
        assertTrue(console.contains("document.editattributegroup_webaction_form, " + id + "); return false;\">Boots</a></td><td>General</td><td>Boot sizes</td>"),
            console);
        // After the rename, the collection still has two agd rows for the Clog spec.
        assertEquals(2, Browser.query("select 1 from agd where agd_attr_group_id = " + id + " and agd_spec_id = " + specId).length);
    }

    @Test
    void wholeSpecTakesInItsAttributesButTheOnesTakenOutAndNamesStayUnique() throws Exception
    {
        HttpClient client = loggedIn();
        String specId = uploadSpec(client, "Glove");
        post(client, GROUP, "doit=save&grp_id=-1&grp_name=Hands&grp_desc=&grp_type=GENERAL");
        // A second create with the same name is refused.
        String twice = post(client, GROUP, "doit=save&grp_id=-1&grp_name=Hands&grp_desc=&grp_type=GENERAL");
        assertTrue(twice.contains("Create attribute collection exists"), twice);
        String id = Browser.query("select agr_attr_group_id from agr where agr_attr_group_name = 'Hands'")[0][0];
        String colour = Browser.query("select nod_id from nod where nod_name = 'Glove/colour' and nod_spec_id = " + specId)[0][0];

        // specOnly='true' adds the whole Glove spec, and the answer below marks it as dynamic.
        post(client, SERVER, "doit=ADD&attr_group_id=" + id + PAGING + "&attribute_selection="
            + enc("<attributeSelection type='dynamic' specOnly='true'><specName>Glove</specName></attributeSelection>"));
        // Taking colour out of a spec added whole keeps an agn row for it with agn_included set to
        // N. The answer still lists the spec as dynamic with count 2, which is three nodes less
        // colour, and omits Glove/colour.
        String removed = post(client, SERVER, "doit=DEL&attr_group_id=" + id + "&spec_id=" + specId + PAGING + "&attribute_selection="
            + enc("<attributeSelection type='static'><spec id='" + specId + "'><node id='" + colour + "'/><node id='99999'/></spec></attributeSelection>"));
        assertTrue(removed.contains("<spec id=\"" + specId + "\" dynamic=\"true\">Glove</spec>") && removed.contains("count=\"2\"")
            && !removed.contains("Glove/colour"), removed);
        assertEquals(2, Browser.query("select 1 from agd where agd_attr_group_id = " + id).length);
        assertEquals("N", Browser.query("select agn_included from agn where agn_attr_group_id = " + id + " and agn_node_id = " + colour)[0][0]);
    }

    @Test
    void specSavedThreeTimesIsListedOnceInTheCollectionAndTheSpecExplorer() throws Exception
    {
        HttpClient client = loggedIn();
        String tree = "/cynetra/spec_tree.jsp";
        // Builds the Sabot spec on the spec tree page instead of by upload. The spec is saved once
        // per node, three times in all.
        post(client, tree, "doit=new_with_type&specid=-1&spec_type=SECONDARY_SPEC");
        post(client, tree, "sbm_step=1&sbm_doit=select&sbm_value=Sabot");
        for (String node : new String[] {"sku", "colour", "size"})
        {
            // Each new node arrives as NewAttribute under Sabot and is renamed by save_spec.
            post(client, tree, "doit=new_node&node_path=Sabot");
            assertTrue(post(client, tree, "detail_path=Sabot/NewAttribute&detail_name=" + node + "&doit=save_spec").contains("Sabot: Changes have been saved"));
        }
        String created = post(client, GROUP, "doit=save&grp_id=-1&grp_name=Sabots&grp_desc=&grp_type=GENERAL");
        // The new collection's id is read from the script on the page returned by the create.
        Matcher group = Pattern.compile("new AttributeGroup\\((\\d+)").matcher(created);
        assertTrue(group.find(), created);
        // Searches specs only, of either the primary or the secondary type, by the name Sabot. The
        // first spec id in the answer is the one used.
        String search = enc("<attributeSelection type='dynamic' specOnly='true'><specType>PRIMARY_SPEC</specType>"
            + "<specType>SECONDARY_SPEC</specType><specName>Sabot</specName></attributeSelection>");
        String found = post(client, "/pelbedex/attributeSelectionServer.jsp", "doit=SEARCH&searchSelection=" + search
            + "&isSpecOnly=true&browseMaxResults=10&listMaxResults=10&start=0");
        Matcher spec = Pattern.compile("<spec id=\"(\\d+)\"").matcher(found);
        assertTrue(spec.find(), found);

        String added = post(client, SERVER, "doit=ADD&attr_group_id=" + group.group(1) + "&spec_id=-1" + PAGING
            + "&attribute_selection=" + enc("<attributeSelection type='static'><spec id='" + spec.group(1) + "'></spec></attributeSelection>"));
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences of >Sabot</spec>. Three saves must still produce a single listed
        // spec.
        assertEquals(1, added.split(">Sabot</spec>", -1).length - 1, added);
        String explorer = post(client, "/cynetra/specExplorerServer.jsp", "doit=SEARCH&specSearchStr=Sabot&nodeSearchStr=*&start=0&maxResults=10");
        // The spec explorer also reports one spec, with a count of three.
        assertTrue(explorer.contains("<specs start=\"0\"  end=\"1\" count=\"1\">") && explorer.contains("count=\"3\""), explorer);
    }

    private static String uploadSpec(HttpClient client, String name) throws Exception
    {
        // A fixed boundary is used here, and none of the part contents contain it.
        String b = "----attrs";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"doit\"\r\n\r\nimport\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"filetype\"\r\n\r\nXML\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"specname\"\r\n\r\n" + name + "\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"spec.xml\"\r\nContent-Type: text/xml\r\n\r\n"
            + "<spec type=\"SECONDARY_SPEC\"><node name=\"sku\" type=\"STRING\"/><node name=\"colour\" type=\"STRING\"/>"
            + "<node name=\"size\" type=\"NUMBER\"/></spec>\r\n--" + b + "--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + "/cynetra/import_spec.jsp"))
            .header("Content-Type", "multipart/form-data; boundary=" + b).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        client.send(request, HttpResponse.BodyHandlers.ofString());
        // The import's response is not read; the new spec's id is taken from the table instead.
        return Browser.query("select spc_id from spc where spc_name = '" + name + "' and spc_next_version_id = 999999999")[0][0];
    }

    private static HttpClient loggedIn() throws Exception
    {
        // The CookieManager keeps the login session for each later post on this client.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        Browser.port();
        post(client, "/utils/enterLogin.jsp", "doit=chk_login&username=Admin&password=admin&company_code=acme");
        return client;
    }

    private static String enc(String s)
    {
        // Encodes the XML selections for form bodies as UTF-8, with spaces sent as plus signs.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String post(HttpClient client, String path, String body) throws Exception
    {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        // Only the body is returned and the status is never checked, so a failed request shows up
        // only through the content assertions.
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
