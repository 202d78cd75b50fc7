/*
 * Builds catalog to catalog exports through the web wizard and checks what running them does to
 * the target catalog. Each test inserts a spec and two catalogs straight into the database with
 * specAndCatalogs and makes a catalog catalog map with map. It then saves a type 23 script for
 * that catalog pair and walks the export wizard one step at a time on a single logged-in Browser,
 * whose server-side wizard state carries from one post to the next. The export is started from its
 * console, which only schedules a job, so each test polls the database until the job's effect
 * shows.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/**
 * A catalog to catalog export made in its steps and run from its console as a job: the target
 * catalog then holds the source's items, mapped and changed by the export's script, and the item
 * save run is listed with the item processor runs.
 */
class CatalogToCatalogExportTest
{
    @Test
    void exportIsCreatedAndRunAsAJobAfterWhichTheTargetHoldsTheItems() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // The company, its Default object group and the Admin user are looked up by name, so the
        // inserted rows and the wizard's approver step use the ids of the running database rather
        // than fixed ones.
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        String user = Browser.value("select scu_user_id from tsec_scu_user where scu_company_id = " + cmp + " and scu_username = 'Admin'");
        String script = "/scripts/type_23/MarkLabels";
        // With id 9861 this makes spec ExpSpec with code node 98612 and label node 98613, source
        // catalog ExpSource 9861 and target ExpTarget 9862; the item rows below use those ids.
        specAndCatalogs(cmp, obg, 9861, "Exp");
        // Two source items, E-1 and E-2, each get a code attribute equal to their key and a label,
        // one and two; the target catalog starts empty. Every row carries the same next-version
        // value 999999999 that the later queries filter on, so they find these rows.
        String[] rows = {
            "insert into tctg_itm_item values (98601, " + cmp + ", 9861, 'E-1', 1, 999999999)",
            "insert into tctg_itm_item values (98602, " + cmp + ", 9861, 'E-2', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9861, 98601, 98612, 'E-1', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9861, 98601, 98613, 'one', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9861, 98602, 98612, 'E-2', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9861, 98602, 98613, 'two', 1, 999999999)"};
        for (String row : rows)
        {
            Browser.update(row);
        }
        // the catalog catalog map, made on the mapping console's spec map page and committed from its last step
        String map = map(admin, 9861, "ExpMap", 98612, 98613);
        // the export's script, made on the scripts console for the two catalogs
        String made = admin.post("/administration/edit_script.jsp", "doit", "new", "script_type", "23", "sequence", "0").body();
        assertTrue(made.contains("name=\"CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID\"") && made.contains("<option value=\"9862\">ExpTarget</option>"), made);
        // The script sets the target item's label to the source item's label with a trailing "!",
        // so one becomes one! and two becomes two!; the expected text at the end depends on this.
        made = admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "23", "script_name", "MarkLabels",
            "CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID", "9861", "CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID", "9862",
            "script_content", "item.setAttributeValue(98613, sourceItem.getAttributeValue(98613) + \"!\"); out.print(\"marked\");").body();
        assertTrue(made.contains("Saved successfully"), made);
        String page = "/cynetra/new_catalog_to_catalog_export.jsp";
        // Opening the wizard page with no parameters starts a new export; here and after each step
        // the page must not answer with a script that sends the whole window to another location.
        assertTrue(!admin.post(page).body().contains("top.document.location.href"));
        // Each pair is a wizard step index and the value selected at it: source catalog 9861,
        // selection -1, type ITEM_ALL, target 9862, the map, the script by name, the approving
        // user and last the export's name. The export is looked up only after all steps are
        // posted.
        String[][] steps = {{"0", "9861"}, {"1", "-1"}, {"2", "ITEM_ALL"}, {"6", "9862"}, {"7", map}, {"8", "MarkLabels"}, {"10", user},
            {"11", "Lamps to web"}};
        String done = "";
        for (String[] step : steps)
        {
            // done keeps only the latest step's response, so after the loop it holds the page
            // returned for the name step.
            done = admin.post(page, "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]).body();
            assertTrue(!done.contains("top.document.location.href"), step[0] + ": " + done);
            // the script step offers the script made for the two catalogs
            assertTrue(!"7".equals(step[0]) || done.contains("<option value='MarkLabels'>"), done);
        }
        String export = Browser.value("select cce_id from tctg_cce_ctlg_ctlg_export where cce_name = 'Lamps to web'");
        // The export row must exist, and the final step's page must link to the export console.
        assertTrue(export != null && done.contains("catalog_to_catalog_export_console.jsp"), done);
        // The stored row must reflect each choice; the script path is built from the script's type
        // 23 and its name, giving /scripts/type_23/MarkLabels.
        assertEquals("ITEM_ALL|9861|-1|9862|" + map + "|" + script, Browser.value("select cce_type || '|' || cce_src_catalog_id || '|' || cce_src_selection_id"
            + " || '|' || cce_dest_catalog_id || '|' || cce_spec_map_id || '|' || cce_script_path from tctg_cce_ctlg_ctlg_export where cce_id = " + export));
        // the approving user chosen before the export's name gets the export's approval request
        assertEquals(user, Browser.value("select req_approver_id from tapp_req_request join tctg_cce_ctlg_ctlg_export on cce_request_id = req_id"
            + " where cce_id = " + export));

        String console = "/cynetra/catalog_to_catalog_export_console.jsp";
        String listed = admin.post(console).body();
        assertTrue(listed.contains("Lamps to web") && listed.contains("ExpSource: Entire catalog") && listed.contains("ExpTarget"), listed);
        // The export is started by checking its box on the console; the reply only says that the
        // job is scheduled, so the result is awaited below.
        String started = admin.post(console, "doit", "go_sel", "exp_checkbox", export, "magic_number", "4711").body();
        assertTrue(started.contains("Job scheduled to run immediately"), started);
        // Lists each current target item as key=label in key order, joining only the label node
        // 98613; with both items exported it reads E-1=one!,E-2=two!.
        String items = "select listagg(itm_primary_key || '=' || ita_value, ',') within group (order by itm_primary_key) from tctg_itm_item"
            + " join tctg_ita_item_attributes on ita_item_id = itm_id and ita_node_id = 98613 and ita_next_version_id = 999999999"
            + " where itm_catalog_id = 9862 and itm_next_version_id = 999999999";
        // Polls up to 100 times at 200 ms, about 20 seconds in all, and stops as soon as the
        // expected text appears; the assertion after the loop reports the last value if the job
        // never finishes in time.
        for (int i = 0; i < 100 && !"E-1=one!,E-2=two!".equals(Browser.value(items)); i++)
        {
            Thread.sleep(200);
        }
        assertEquals("E-1=one!,E-2=two!", Browser.value(items));

        // The item processor runs page is filtered to item saves of any status, user and date. It
        // must show the export's save into ExpTarget as completed, with 2 of 2 entries, one for
        // each source item.
        String runs = admin.post("/cynetra/item_processor_runs.jsp", "reload", "true", "srch_by_status", "ALL", "srch_by_type", "ITEM_SAVE",
            "srch_from_date", "", "srch_to_date", "", "srch_by_userid", "ALL").body();
        // After the run, the export is still listed on its console.
        assertTrue(admin.post(console).body().contains("Lamps to web"));
        assertTrue(runs.contains("<td>Item save</td><td>Completed</td><td>Catalog [ExpTarget]</td><td>2</td><td>2 of 2 entries processed</td>"), runs);
    }

    @Test
    void exportUpdatesTheTargetItemOfTheKeyTheMapGives() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        String user = Browser.value("select scu_user_id from tsec_scu_user where scu_company_id = " + cmp + " and scu_username = 'Admin'");
        // With id 9381 the spec nodes are 93812 (code) and 93813 (label), the source catalog is
        // 9381 and the target is 9382.
        specAndCatalogs(cmp, obg, 9381, "Exp938");
        // Unlike the first test, the target already holds an item K-9 (93802), and the source item
        // E-1 carries K-9 as its label.
        String[] rows = {
            "insert into tctg_itm_item values (93801, " + cmp + ", 9381, 'E-1', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9381, 93801, 93812, 'E-1', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9381, 93801, 93813, 'K-9', 1, 999999999)",
            "insert into tctg_itm_item values (93802, " + cmp + ", 9382, 'K-9', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9382, 93802, 93812, 'K-9', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9382, 93802, 93813, 'old', 1, 999999999)"};
        for (String row : rows)
        {
            Browser.update(row);
        }
        // the map gives the target's key from the source's label
        String map = map(admin, 9381, "Exp938Map", 93813, 93813);
        // The script overwrites the target label with new. The existing item's label changing from
        // old to new shows that the item was updated rather than skipped.
        String made = admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "23", "script_name", "Exp938Labels",
            "CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID", "9381", "CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID", "9382",
            "script_content", "item.setAttributeValue(93813, \"new\");").body();
        assertTrue(made.contains("Saved successfully"), made);
        String page = "/cynetra/new_catalog_to_catalog_export.jsp";
        // The responses to these steps go unchecked; a wrong step shows up only as a missing
        // export row or a failed final assertion.
        admin.post(page);
        String[][] steps = {{"0", "9381"}, {"1", "-1"}, {"2", "ITEM_ALL"}, {"6", "9382"}, {"7", map}, {"8", "Exp938Labels"}, {"10", user},
            {"11", "Exp938 keys"}};
        for (String[] step : steps)
        {
            admin.post(page, "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
        }
        String export = Browser.value("select cce_id from tctg_cce_ctlg_ctlg_export where cce_name = 'Exp938 keys'");
        String started = admin.post("/cynetra/catalog_to_catalog_export_console.jsp", "doit", "go_sel", "exp_checkbox", export,
            "magic_number", "4711").body();
        assertTrue(started.contains("Job scheduled to run immediately"), started);
        // Ordered by item id, so a second K-9 item made by the export would appear as an extra
        // pair after the original one.
        String items = "select listagg(itm_primary_key || '=' || ita_value, ',') within group (order by itm_id) from tctg_itm_item"
            + " join tctg_ita_item_attributes on ita_item_id = itm_id and ita_node_id = 93813 and ita_next_version_id = 999999999"
            + " where itm_catalog_id = 9382 and itm_next_version_id = 999999999";
        // Counts completed schedules of the export's job. Waiting for completion instead of a
        // given result lets the assertion below also catch a wrong outcome, such as a duplicate
        // item.
        String done = "select count(*) from tsch_scc_completedschedules c join tctg_cce_ctlg_ctlg_export e on e.cce_job_id = c.scc_job_id"
            + " where e.cce_id = " + export + " and c.scc_completion_time is not null";
        for (int i = 0; i < 100 && "0".equals(Browser.value(done)); i++)
        {
            Thread.sleep(200);
        }
        // the target's item of the key is updated, no second item of the same key is made
        assertEquals("K-9=new", Browser.value(items));
    }

    /**
     * The spec "[name]Spec" of the id (its key "code" id*10+2 and "label" id*10+3, both strings) and the catalogs
     * "[name]Source" (the id) and "[name]Target" (id+1) of it, made in the database.
     */
    private static void specAndCatalogs(String cmp, String obg, int id, String name) throws Exception
    {
        // Node ids are built by appending a digit to id as text: for 9861 the root is 98611, code
        // 98612 and label 98613. The spec's PRIMARY_KEY names the code node, and the two hierarchy
        // rows put code at position 0 and label at 1 under the root. Both catalogs use the same
        // spec.
        String[] rows = {
            "insert into tctg_spc_specification values (" + id + ", " + cmp + ", '" + name + "Spec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + id + ", 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + id + ", 'PRIMARY_KEY', '" + id + "2', 1, 999999999)",
            "insert into tctg_nod_node values (" + id + "1, " + id + ", " + cmp + ", '" + name + "Spec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (" + id + "2, " + id + ", " + cmp + ", '" + name + "Spec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (" + id + "3, " + id + ", " + cmp + ", '" + name + "Spec/label', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + id + "2, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + id + "3, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (" + id + ", " + id + "1, " + id + "2, 0, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (" + id + ", " + id + "1, " + id + "3, 1, 1, 999999999)",
            "insert into tctg_ctg_catalog values (" + id + ", " + cmp + ", '" + name + "Source', 'CATALOG', " + id + ", -1, " + obg + ", "
                + id + "3, null, 1, 999999999)",
            "insert into tctg_ctg_catalog values (" + (id + 1) + ", " + cmp + ", '" + name + "Target', 'CATALOG', " + id + ", -1, " + obg + ", "
                + id + "3, null, 1, 999999999)"};
        for (String row : rows)
        {
            Browser.update(row);
        }
    }

    /**
     * The catalog catalog map of the name from the catalog of the id to the one of id+1, made on the mapping console's spec
     * map page and committed from its last step: the target's code and label take the source's attributes of the node ids.
     */
    private static String map(Browser admin, int id, String name, int codeFrom, int labelFrom) throws Exception
    {
        String mapPage = "/cynetra/spec_map.jsp";
        // The map page is a wizard kept in the session. It first starts a new map of type
        // CATALOG_CATALOG_MAP, then takes the source catalog at step 2 and the target at step 4,
        // and only then commits at sequence 5.
        admin.post(mapPage, "doit", "new_map_with_type", "sequence", "2", "map_type", "CATALOG_CATALOG_MAP");
        admin.post(mapPage, "sbm_step", "2", "sbm_doit", "select", "sbm_value", String.valueOf(id));
        admin.post(mapPage, "sbm_step", "4", "sbm_doit", "select", "sbm_value", String.valueOf(id + 1));
        // Each target node field is named ita_ plus its node id, and its value joins the source
        // catalog id, -1 and the source node id with bars. For id 9861 with codeFrom 98612 this
        // gives ita_98612=9861|-1|98612.
        assertTrue(admin.post(mapPage, "doit", "spec_map", "spec_map_id", "-1", "sequence", "5", "map_name", name,
            "ita_" + id + "2", id + "|-1|" + codeFrom, "ita_" + id + "3", id + "|-1|" + labelFrom).body().contains("Mapping successfully inserted"));
        // The id is found by name, so a map name must be unique in the database for this to return
        // the new map.
        return Browser.value("select smp_id from tctg_smp_spec_map where smp_name = '" + name + "'");
    }
}
