package dalvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/**
 * An export of a catalog through a spec map onto a destination spec, made on the export page and run
 * from the export console: its file is in the document store, and once its request, opened from the
 * console, is approved it reaches the staging area it is distributed to; each later run waits for a new approval.
 */
class ExportsTest
{
    /** Waits (up to 10 s) for the query to find a row; its first column, or null. */
    private static String await(String sql) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            String value = Browser.value(sql);
            if (value != null)
            {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Once: a catalog (9201) on a spec with a code and a name and two items, a destination spec
     * (9202) with a sku and a title, the map of the catalog onto it (9201; the title through a
     * script), and the export script Lines for exports onto the destination spec.
     */
    static synchronized void shoes() throws Exception
    {
        if (Browser.value("select ctg_id from tctg_ctg_catalog where ctg_id = 9201") != null)
        {
            return;
        }
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        String[] sqls = {
            // a catalog on a spec with a code and a name, two items
            "insert into tctg_spc_specification values (9201, " + cmp + ", 'ExpSpec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9201, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9201, 'PRIMARY_KEY', '92012', 1, 999999999)",
            "insert into tctg_nod_node values (92011, 9201, " + cmp + ", 'ExpSpec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (92012, 9201, " + cmp + ", 'ExpSpec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (92013, 9201, " + cmp + ", 'ExpSpec/name', 'TYPE', 1, 999999999)",
            "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id, ctr_spec_id)"
                + " values (9201, " + cmp + ", 'Shoe types', 'CATEGORY_TREE', " + obg + ", 9201)",
            "insert into tctg_ctg_catalog values (9201, " + cmp + ", 'Export shoes', 'CATALOG', 9201, 9201, " + obg + ", 92012, null, 1, 999999999)",
            "insert into tctg_itm_item values (92001, " + cmp + ", 9201, 'S-1', 1, 999999999)",
            "insert into tctg_itm_item values (92002, " + cmp + ", 9201, 'S-2', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9201, 92001, 92012, 'S-1', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9201, 92001, 92013, 'Loafer', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9201, 92002, 92012, 'S-2', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9201, 92002, 92013, 'Boot', 1, 999999999)",
            // the destination spec and the map of the catalog onto it (the name through a script)
            "insert into tctg_spc_specification values (9202, " + cmp + ", 'ExpMarket', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9202, 'TYPE', 'MKT_SPEC', 1, 999999999)",
            "insert into tctg_nod_node values (92021, 9202, " + cmp + ", 'ExpMarket', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (92022, 9202, " + cmp + ", 'ExpMarket/sku', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (92023, 9202, " + cmp + ", 'ExpMarket/title', 'TYPE', 1, 999999999)",
            "insert into tctg_smp_spec_map values (9201, " + cmp + ", 'Shoes to market', 'CATALOG_MARKET_SPEC_MAP', 9201, 9202)",
            "insert into tctg_sme_spec_map_entry values (9201, 9201, 92012, 9202, 92022, null)",
            "insert into tctg_sme_spec_map_entry values (9201, 9201, 92013, 9202, 92023, 'value.toUpperCase()')"};
        for (String sql : sqls)
        {
            Browser.update(sql);
        }
        // the export script, made on the scripts console for exports onto the destination spec
        Browser admin = new Browser();
        admin.loginAdmin();
        admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "3", "script_name", "Lines", "ATTR_SPEC_ID", "9202",
            "script_content", "for (var i = 0; i < items.size(); i++) { var it = items.get(i); out.println(it.get('sku') + ';' + it.get('title')); }");
    }

    @Test
    void anExportWritesTheMappedItemsIntoAFileThatReachesItsStagingAreaOnceApproved() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        shoes();
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String page = admin.post("/dalvetix/staging_area_create.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "Outbox").body();
        assertTrue(page.contains("Staging area created"), page);
        String box = Browser.value("select dst_id from tdis_dst_distribution where dst_name = 'Outbox' and dst_type = 'STAGING_AREA'");
        String adminId = Browser.value("select scu_user_id from tsec_scu_user where scu_username = 'Admin' and scu_company_id = " + cmp);

        // the export page's steps: name, destination spec, catalog, version, selection (the entire catalog), hierarchy, type,
        // spec map, charset, distributions, script, approver
        String[][] steps = {{"0", "Shoe feed"}, {"1", "9202"}, {"2", "9201"}, {"3", "999999999"}, {"4", "-1"}, {"5", "9201"},
            {"6", "ITEMS"}, {"9", "9201"}, {"10", "UTF-8"}, {"11", box}, {"12", "Lines"}, {"14", adminId}};
        admin.post("/dalvetix/cat_ctg_to_mkt_upload.jsp");
        for (String[] step : steps)
        {
            page = admin.post("/dalvetix/cat_ctg_to_mkt_upload.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]).body();
        }
        assertTrue(page.contains("The export was added to the list of exports."), page);
        String id = Browser.value("select syn_id from tctg_syn_syndication where syn_name = 'Shoe feed'");
        assertEquals("9201|9202|9201|" + box + "|/scripts/type_3/Lines", Browser.value("select syn_catalog_id || '|' || syn_mkt_spec_id"
            + " || '|' || syn_map_id || '|' || syn_dists || '|' || syn_script_path from tctg_syn_syndication where syn_id = " + id));

        // the console lists it and runs it: the file is written, not yet delivered
        page = admin.get("/dalvetix/syndication_main.jsp").body();
        assertTrue(page.contains("value='" + id + "'") && page.contains("Shoe feed") && page.contains("Shoes to market</a>"), page);
        page = admin.post("/dalvetix/syndication_main.jsp", "doit", "GO", "syn_checkbox", id).body();
        assertTrue(page.contains("Job scheduled"), page);
        String file = await("select dfl_path from tdoc_dfl_docstore_file where dfl_path like '/exports/Shoe feed/%'");
        assertTrue(file != null && file.startsWith("/exports/Shoe feed/Shoe feed_"), file);
        String content = admin.post("/evlabex/adm_view_document_content.jsp", "docstore_selected_path", file).body();
        assertTrue(content.contains("S-1;LOAFER") && content.contains("S-2;BOOT"), content);
        Thread.sleep(500);
        assertEquals("0", Browser.value("select count(*) from tdoc_dfl_docstore_file where dfl_path like '/staging_areas/Outbox/%'"));

        // the console's button of the request opens it; approved, the file reaches the staging area, which lists it
        page = admin.get("/dalvetix/syndication_main.jsp").body();
        String row = page.substring(page.indexOf("value='" + id + "'"));
        row = row.substring(0, row.indexOf("</tr>"));
        assertTrue(row.contains("actionable_pend.gif"), row);
        String request = row.replaceAll("(?s).*submit_request_detail_form\\(\"(\\d+)\"\\).*", "$1");
        String name = file.substring(file.lastIndexOf('/') + 1);
        page = admin.post("/alerts/request_detail.jsp", "doit", "get_by_id", "request_id", request).body();
        assertTrue(page.contains("approve_request") && page.contains("Shoe feed: " + name), page);
        page = admin.post("/alerts/request_detail.jsp", "doit", "approve_request", "request_id", request, "response_txt", "ok").body();
        assertEquals("/staging_areas/Outbox/" + name, Browser.value("select dfl_path from tdoc_dfl_docstore_file"
            + " where dfl_path like '/staging_areas/Outbox/%'"), page);
        page = admin.get("/dalvetix/staging_area_console.jsp").body();
        assertTrue(page.contains("Outbox</a>") && page.contains(name + "</a>"), page);

        // a later run asks anew: its file waits until the request, new again with its name, is approved
        page = admin.post("/dalvetix/syndication_main.jsp", "doit", "GO", "syn_checkbox", id).body();
        String again = await("select dfl_path from tdoc_dfl_docstore_file where dfl_path like '/exports/Shoe feed/%' and dfl_path <> '" + file + "'");
        String second = again.substring(again.lastIndexOf('/') + 1);
        Thread.sleep(500);
        assertEquals("1", Browser.value("select count(*) from tdoc_dfl_docstore_file where dfl_path like '/staging_areas/Outbox/%'"), page);
        page = admin.post("/alerts/request_detail.jsp", "doit", "get_by_id", "request_id", request).body();
        assertTrue(page.contains("approve_request") && page.contains("Shoe feed: " + second), page);
        page = admin.post("/alerts/request_detail.jsp", "doit", "approve_request", "request_id", request, "response_txt", "ok").body();
        assertEquals("/staging_areas/Outbox/" + second, Browser.value("select dfl_path from tdoc_dfl_docstore_file"
            + " where dfl_path like '/staging_areas/Outbox/%' and dfl_path <> '/staging_areas/Outbox/" + name + "'"), page);
    }
}
