/*
 * Drives the spec import/export page, the specs console and the attribute collection console over
 * a plain java.net.http client. The import and the collection delete go as multipart bodies that
 * multipart builds by hand. loggedIn makes a client whose CookieManager keeps the admin session,
 * and both post and multipart send to localhost on Browser.port(). Apart from that, Browser
 * supplies only its static value and update database calls. Spec ids are scraped from the console
 * HTML with specId after uploads.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** The specs console's import and export (spec XML, XML schema) and delete; the attribute collection console's delete. */
class SpecImportExportTest
{
    /**
     * The page takes doit=import for the upload form, and doit=exportXML or exportXSD with
     * repeated spec_ids for exports.
     */
    private static final String IMPEXP = "/cynetra/impexp_spec.jsp";

    @Test
    void specsAreExportedAndImportedUnderNewNamesAndASpecInUseStays() throws Exception
    {
        HttpClient client = loggedIn();
        // The import form posts multipart to import_spec.jsp, which is what upload reproduces.
        String form = post(client, IMPEXP, "doit=import&spec_id=&spec_type=PRIMARY_SPEC&alpha=All");
        assertTrue(form.contains("enctype='multipart/form-data' action='/cynetra/import_spec.jsp'") && form.contains("name=specname"), form);
        // IxShoe declares sku as primary key, with MAXLENGTH 20 on it and a one-value enumeration
        // for colour; the export, reimport and XSD checks each look for these facts.
        upload(client, "XML", "", "", "<spec name=\"IxShoe\" type=\"PRIMARY_SPEC\" primaryKey=\"sku\"><node name=\"sku\" type=\"STRING\">"
            + "<attribute name=\"MAXLENGTH\" value=\"20\"/></node><node name=\"colour\" type=\"STRING_ENUMERATION\">"
            + "<attribute name=\"STRING_ENUMERATION\" value=\"red\"/></node></spec>");
        upload(client, "XML", "", "", "<spec name=\"IxSock\" type=\"PRIMARY_SPEC\"><node name=\"size\" type=\"INTEGER\"/></spec>");
        String console = post(client, "/cynetra/specs_console.jsp", "spec_type=PRIMARY_SPEC");
        String shoe = specId(console, "IxShoe"), sock = specId(console, "IxSock");

        // Repeating spec_ids exports both specs in one document; the assertion expects primaryKey
        // before type, an order that differs from the upload.
        String xml = post(client, IMPEXP, "doit=exportXML&spec_type=PRIMARY_SPEC&alpha=All&spec_ids=" + shoe + "&spec_ids=" + sock);
        assertTrue(xml.contains("<spec name=\"IxShoe\" primaryKey=\"sku\" type=\"PRIMARY_SPEC\">")
            && xml.contains("<attribute name=\"STRING_ENUMERATION\" value=\"red\"/>") && xml.contains("<node name=\"size\" type=\"INTEGER\"/>"), xml);
        // Renaming only the quoted spec names to IxShoe2 and IxSock2 lets the same XML import as
        // new specs beside the originals.
        String imported = upload(client, "XML", "", "", xml.replace("\"IxShoe\"", "\"IxShoe2\"").replace("\"IxSock\"", "\"IxSock2\""));
        assertTrue(imported.contains("Spec was uploaded from file"), imported);
        // The PRIMARY_KEY spec attribute holds a node id, so joining nod on spa_value checks it
        // names IxShoe2/sku on the row whose next version is 999999999.
        assertEquals("IxShoe2/sku", Browser.value("select nod_name from spa, spc, nod where spc_name = 'IxShoe2' and spa_spec_id = spc_id"
            + " and spa_name = 'PRIMARY_KEY' and spa_next_version_id = 999999999 and nod_id = spa_value"));
        assertEquals("red", Browser.value("select noa_value from noa, nod where nod_name = 'IxShoe2/colour' and noa_node_id = nod_id"
            + " and noa_name = 'STRING_ENUMERATION'"));
        assertEquals("INTEGER", Browser.value("select noa_value from noa, nod where nod_name = 'IxSock2/size' and noa_node_id = nod_id"
            + " and noa_name = 'TYPE'"));

        // The XSD carries the length limit as xs:maxLength and the enumeration as xs:enumeration.
        String xsd = post(client, IMPEXP, "doit=exportXSD&spec_type=PRIMARY_SPEC&alpha=All&spec_ids=" + shoe);
        assertTrue(xsd.contains("<xs:element name=\"IxShoe\">") && xsd.contains("<xs:maxLength value=\"20\"/>")
            && xsd.contains("<xs:enumeration value=\"red\"/>"), xsd);
        // An XSD upload is given the new spec name IxShoe3 and the top-level element IxShoe;
        // MAXLENGTH 20 must survive the round trip.
        assertTrue(upload(client, "XSD", "IxShoe3", "IxShoe", xsd).contains("Spec was uploaded from file"));
        assertEquals("20", Browser.value("select noa_value from noa, nod where nod_name = 'IxShoe3/sku' and noa_node_id = nod_id"
            + " and noa_name = 'MAXLENGTH'"));

        // a catalog is built on IxShoe: it stays, IxSock2 goes
        Browser.update("insert into tctg_ctg_catalog (ctg_id, ctg_company_id, ctg_name, ctg_type, ctg_spec_id, ctg_ctr_id, ctg_object_group_id,"
            + " ctg_version_id, ctg_next_version_id) select 9801, spc_company_id, 'IxShoes', 'CATALOG', spc_id, -1, 1, 1, 999999999"
            + " from spc where spc_id = " + shoe);
        // The console is reloaded because IxSock2 was imported after the first listing was
        // scraped.
        console = post(client, "/cynetra/specs_console.jsp", "spec_type=PRIMARY_SPEC");
        String deleted = post(client, "/cynetra/specs_console.jsp", "doit=delete&spec_type=PRIMARY_SPEC&alpha=All&spec_ids=" + shoe
            + "&spec_ids=" + specId(console, "IxSock2"));
        // One request deletes both specs: IxShoe, now used by catalog 9801, is refused, and
        // IxSock2 is deleted.
        assertTrue(deleted.contains("Spec could not deleted: IxShoe") && deleted.contains("Spec deleted successfully: IxSock2"), deleted);
        assertEquals("1", Browser.value("select count(*) from spc where spc_name = 'IxShoe' and spc_next_version_id = 999999999"));
        // Browser.value gives null when the query finds no row.
        assertEquals(null, Browser.value("select 1 from spc where spc_name = 'IxSock2' and spc_next_version_id = 999999999"));

        // the attribute collection console deletes through its multipart form
        post(client, "/pelbedex/attribute_group.jsp", "doit=save&grp_id=-1&grp_name=IxTrash&grp_desc=&grp_type=GENERAL");
        // grp_id -1 made the save create a new collection, so its id is read back by name.
        String group = Browser.value("select agr_attr_group_id from agr where agr_attr_group_name = 'IxTrash'");
        String gone = multipart(client, "/pelbedex/attribute_group_console.jsp", "doit", "del", "del_grp_ids", group);
        assertTrue(gone.contains("Deleted attribute collection"), gone);
        assertEquals(null, Browser.value("select 1 from agr where agr_attr_group_id = " + group));
    }

    @Test
    void aSpecOfAHierarchyALookupTableOrASubSpecIsNotDeleted() throws Exception
    {
        HttpClient client = loggedIn();
        // Four one-node specs; IxTree, IxLkp and IxSub each get a use below, and IxHolder holds
        // the use of IxSub.
        for (String name : new String[] {"IxTree", "IxLkp", "IxSub", "IxHolder"})
        {
            upload(client, "XML", "", "", "<spec name=\"" + name + "\" type=\"PRIMARY_SPEC\"><node name=\"a\" type=\"STRING\"/></spec>");
        }
        String console = post(client, "/cynetra/specs_console.jsp", "spec_type=PRIMARY_SPEC");
        String tree = specId(console, "IxTree"), lkp = specId(console, "IxLkp"), sub = specId(console, "IxSub");
        String cmp = Browser.value("select spc_company_id from spc where spc_id = " + tree);
        // IxTree becomes the spec of hierarchy 9802, and IxLkp the spec of lookup table 9803.
        Browser.update("insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_spec_id) values (9802, " + cmp
            + ", 'IxTree', 'CATEGORY_TREE', " + tree + ")");
        Browser.update("insert into tctg_lkp_lookup_table values (9803, " + cmp + ", 'IxLkp', " + lkp + ", 'LOOKUP_TABLE')");
        // A hierarchy row of IxHolder puts IxSub's node a under the node named IxHolder, which
        // makes IxSub a sub-spec.
        Browser.update("insert into tctg_noh_node_hierarchy select spc_id, (select nod_id from nod where nod_name = 'IxHolder'),"
            + " (select nod_id from nod where nod_name = 'IxSub/a'), 1, 1, 999999999 from spc where spc_name = 'IxHolder'");
        String refused = post(client, "/cynetra/specs_console.jsp", "doit=delete&spec_type=PRIMARY_SPEC&alpha=All&spec_ids=" + tree
            + "&spec_ids=" + lkp + "&spec_ids=" + sub);
        assertTrue(refused.contains("Spec could not deleted: IxTree") && refused.contains("Spec could not deleted: IxLkp")
            && refused.contains("Spec could not deleted: IxSub"), refused);
        // All three specs remain current after the refused delete.
        assertEquals("3", Browser.value("select count(*) from spc where spc_name in ('IxTree', 'IxLkp', 'IxSub') and spc_next_version_id = 999999999"));
    }

    private static String specId(String console, String name)
    {
        // DOTALL lets .*? cross lines, and the lazy match stops at the first spec_ids checkbox
        // after the name's cell. Because </td> must follow the name directly, IxShoe cannot match
        // the IxShoe2 row. A name not on the page fails the test with the console HTML.
        Matcher m = Pattern.compile("<td>" + name + "</td>.*?name=\"spec_ids\" value=\"(\\d+)\"", Pattern.DOTALL).matcher(console);
        assertTrue(m.find(), console);
        return m.group(1);
    }

    /** Posts the import form of the import/export page with the file. */
    private static String upload(HttpClient client, String type, String name, String top, String file) throws Exception
    {
        // The field name closes its own quote and adds a filename, so for type XML the part header
        // reads name="spec_file"; filename="spec.xml" and the value is sent as a file part. An
        // empty specname keeps the name written in the file.
        return multipart(client, "/cynetra/import_spec.jsp", "doit", "import", "filetype", type, "specname", name, "spectype", "",
            "primary_key_path", "", "toplevelname", top, "spec_file\"; filename=\"spec." + type.toLowerCase(), file);
    }

    private static String multipart(HttpClient client, String path, String... fields) throws Exception
    {
        // fields alternate name and value, so an odd count throws on fields[i + 1]; parts carry no
        // Content-Type, and no value may contain the boundary.
        String b = "----ix";
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
        {
            body.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
        }
        // The body ends with the closing delimiter, which is the boundary followed by --.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "multipart/form-data; boundary=" + b)
            .POST(HttpRequest.BodyPublishers.ofString(body + "--" + b + "--\r\n", StandardCharsets.UTF_8)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    private static HttpClient loggedIn() throws Exception
    {
        // The CookieManager stores the session cookie set by the login, so later requests on this
        // client run as Admin of acme.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // The result is discarded here; post and multipart read the port again for each request.
        Browser.port();
        post(client, "/utils/enterLogin.jsp", "doit=chk_login&username=Admin&password=admin&company_code=acme");
        return client;
    }

    private static String post(HttpClient client, String path, String body) throws Exception
    {
        // The body must already be url-encoded, and the values these tests send need no escaping;
        // the response body is returned whatever the status.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
