/*
 * Drives the spec-mapping pages end to end through one logged-in Browser and checks both the
 * returned HTML and the rows in tctg_smp_spec_map and tctg_sme_spec_map_entry. Each map is made
 * the same way: new_map_with_type picks the map type, selection steps pick the source and
 * destination objects, and a spec_map post with sequence 5 saves the table. Every post continues
 * from what the previous post on the same Browser left behind, so that order cannot change. A
 * mapping row is posted as a field "ita_<destination node id>" whose value is "<source catalog or
 * -1>|<source spec or -1>|<source node id>", together with an empty "ita_<id>_script" field.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

class SpecMapTest
{

    @Test
    void mapFileSpecOntoCatalogSpec() throws Exception
    {
        // The Browser holds the admin login, and every later page call in this test relies on it,
        // so loginAdmin must come first.
        Browser admin = new Browser();
        admin.loginAdmin();
        // newSpec returns the new spec's id as a string, which the queries below splice into SQL
        // unquoted.
        String fileSpec = LookupTablesTest.newSpec(admin, "FILE_SPEC", "MapFeedFile");
        String ctgSpec = LookupTablesTest.newSpec(admin, "PRIMARY_SPEC", "MapProducts");
        // Attribute nodes are found by their full path "<spec name>/<attribute>", which gives the
        // node ids the mapping form uses as field names and option values.
        String srcCode = Browser.value("select nod_id from tctg_nod_node where nod_spec_id = " + fileSpec + " and nod_name = 'MapFeedFile/Code'");
        String dstCode = Browser.value("select nod_id from tctg_nod_node where nod_spec_id = " + ctgSpec + " and nod_name = 'MapProducts/Code'");
        // [PRIMARY_KEY] posted with the detail fields that named the new attribute Code marks Code
        assertEquals(srcCode, Browser.value("select spa_value from tctg_spa_spec_attribute where spa_spec_id = " + fileSpec
            + " and spa_name = 'PRIMARY_KEY' and spa_next_version_id = 999999999"));

        // the mapping console's new map of the type, its source and destination specs, then the mapping table
        admin.post("/cynetra/spec_map.jsp", "doit", "new_map_with_type", "sequence", "2", "map_type", "FILE_SPEC_CATALOG_SPEC_MAP");
        // Step 1 selects the source spec and step 3 the destination spec; step 2 is never posted
        // in this flow, and only the page after step 3 carries the mapping table.
        admin.post("/cynetra/spec_map.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", fileSpec);
        String page = admin.post("/cynetra/spec_map.jsp", "sbm_step", "3", "sbm_doit", "select", "sbm_value", ctgSpec).body();
        // Each destination node gets its own select, named after the node id, whose first option
        // "-" means unmapped and whose following options are the candidate source nodes, here with
        // -1 in the catalog position because the source is a spec.
        assertTrue(page.contains("<select class=form name='ita_" + dstCode + "'><option value='-'></option><option value='-1|"
            + fileSpec + "|" + srcCode + "'>MapFeedFile/Code</option>"), page);
        // spec_map_id -1 makes this an insert rather than an update of an existing map.
        page = admin.post("/cynetra/spec_map.jsp", "doit", "spec_map", "sequence", "5", "spec_map_id", "-1", "map_name", "Feed to products",
            "ita_" + dstCode, "-1|" + fileSpec + "|" + srcCode, "ita_" + dstCode + "_script", "").body();
        assertTrue(page.contains("Mapping successfully inserted"), page);
        // The map is looked up by name, which works because the duplicate check below keeps names
        // unique.
        String id = Browser.value("select smp_id from tctg_smp_spec_map where smp_name = 'Feed to products'");
        assertEquals(fileSpec, Browser.value("select smp_src_object_id from tctg_smp_spec_map where smp_id = " + id));
        assertEquals(srcCode, Browser.value("select sme_src_node_id from tctg_sme_spec_map_entry where sme_map_id = " + id
            + " and sme_dst_node_id = " + dstCode));

        // a second new map under the taken name is refused and stores nothing
        page = admin.post("/cynetra/spec_map.jsp", "doit", "spec_map", "sequence", "5", "spec_map_id", "-1", "map_name", "Feed to products",
            "ita_" + dstCode, "-").body();
        assertTrue(page.contains("Duplicate map name"), page);
        // Still one row, so the refused save stored no second map.
        assertEquals("1", Browser.value("select count(*) from tctg_smp_spec_map where smp_name = 'Feed to products'"));

        // the console lists it with its specs, and deletes it
        page = admin.get("/cynetra/mapping_console.jsp").body();
        // The console shows the map and both spec names as links.
        assertTrue(page.contains("Feed to products</a>") && page.contains("MapFeedFile</a>") && page.contains("MapProducts</a>"), page);
        admin.post("/cynetra/mapping_console.jsp", "doit", "delete_map", "spec_map_id", id);
        // Browser.value gives null when the query finds no row, so these two checks prove that the
        // map and all its entries are gone.
        assertNull(Browser.value("select smp_id from tctg_smp_spec_map where smp_id = " + id));
        assertNull(Browser.value("select sme_map_id from tctg_sme_spec_map_entry where sme_map_id = " + id));
    }

    @Test
    void catalogToCatalogAndCatalogToDestinationMapsAreMadeThroughTheirSteps() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // Both catalogs are built on the same hierarchy.
        String tree = VersionsTest.hierarchy(admin, "SmTree");
        String src = VersionsTest.catalog(admin, "SmShoes", tree);
        String dst = VersionsTest.catalog(admin, "SmShoesCopy", tree);
        // A MKT_SPEC spec serves as the destination of the second map.
        String shop = LookupTablesTest.newSpec(admin, "MKT_SPEC", "SmShop");
        String shopCode = Browser.value("select nod_id from tctg_nod_node where nod_spec_id = " + shop + " and nod_name = 'SmShop/Code'");
        String url = "/cynetra/spec_map.jsp";

        // catalog to catalog: the console's new map of the type, the source and destination catalogs, the table saved
        String page = admin.post(url, "doit", "new_map_with_type", "sequence", "2", "map_type", "CATALOG_CATALOG_MAP").body();
        // The calls are nested, so the inner step runs first and picks the source catalog, and the
        // outer step then picks the destination catalog from the page it returns.
        page = SearchAndSelectionPagesTest.step(admin, url, SearchAndSelectionPagesTest.step(admin, url, page, src), dst);
        // With a catalog as source, the catalog id comes first and the spec position holds -1.
        String label = src + "|-1|94013";
        assertTrue(page.contains("<select class=form name='ita_94013'>") && page.contains("<option value='" + label + "'>"), page);
        // Node 94012 is posted as "-" (unmapped) while 94013 maps onto node 94013 of the source
        // catalog.
        page = admin.post(url, "doit", "spec_map", "delim_extra_attribs", "", "spec_map_id", "-1", "sequence", "5", "map_name", "Sm copy",
            "ita_94012", "-", "ita_94012_script", "", "ita_94013", label, "ita_94013_script", "").body();
        assertTrue(page.contains("Mapping successfully inserted"), page);
        String id = Browser.value("select smp_id from tctg_smp_spec_map where smp_name = 'Sm copy'");
        // Concatenating with || lets one single-value query check the type and both object ids at
        // once.
        assertEquals("CATALOG_CATALOG_MAP " + src + " " + dst, Browser.value("select smp_type || ' ' || smp_src_object_id || ' ' || smp_dst_object_id"
            + " from tctg_smp_spec_map where smp_id = " + id));
        assertEquals("94013", Browser.value("select sme_src_node_id from tctg_sme_spec_map_entry where sme_map_id = " + id + " and sme_dst_node_id = 94013"));
        // the console names the catalogs; its Edit shows the map
        String console = admin.get("/cynetra/mapping_console.jsp").body();
        assertTrue(console.contains("<td>SmShoes</td>") && console.contains("<td>SmShoesCopy</td>"), console);
        // edit_map reopens the saved map; -1 for both spec ids fits a catalog-to-catalog map, and
        // the saved choice must come back marked selected.
        page = admin.post(url, "doit", "edit_map", "sequence", "5", "spec_map_id", id, "sel_ctg_id", src, "srcspec_id", "-1", "dstspec_id", "-1").body();
        assertTrue(page.contains("<option value='" + label + "' selected>"), page);

        // catalog to destination: the destination step offers the destination spec
        page = admin.post(url, "doit", "new_map_with_type", "sequence", "2", "map_type", "CATALOG_MARKET_SPEC_MAP").body();
        // Only one step selects the source catalog; the page it returns is already the destination
        // step, which lists specs by id.
        page = SearchAndSelectionPagesTest.step(admin, url, page, src);
        assertTrue(page.contains("<option value='" + shop + "'>SmShop</option>"), page);
        page = SearchAndSelectionPagesTest.step(admin, url, page, shop);
        // The source catalog's node 94012 is offered for, and then mapped onto, SmShop/Code.
        String code = src + "|-1|94012";
        assertTrue(page.contains("<select class=form name='ita_" + shopCode + "'>") && page.contains("<option value='" + code + "'>"), page);
        page = admin.post(url, "doit", "spec_map", "delim_extra_attribs", "", "spec_map_id", "-1", "sequence", "5", "map_name", "Sm shop",
            "ita_" + shopCode, code, "ita_" + shopCode + "_script", "").body();
        assertTrue(page.contains("Mapping successfully inserted"), page);
        id = Browser.value("select smp_id from tctg_smp_spec_map where smp_name = 'Sm shop'");
        assertEquals("CATALOG_MARKET_SPEC_MAP " + src + " " + shop, Browser.value("select smp_type || ' ' || smp_src_object_id || ' ' || smp_dst_object_id"
            + " from tctg_smp_spec_map where smp_id = " + id));
        // Browser.value reads one value, so this query expects exactly this map's single entry.
        assertEquals("94012", Browser.value("select sme_src_node_id from tctg_sme_spec_map_entry where sme_map_id = " + id));
    }
}
