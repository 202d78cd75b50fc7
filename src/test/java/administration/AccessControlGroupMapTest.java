/*
 * Sets up a spec, its root node, a catalog, a static and a dynamic selection, and a new object
 * group 9191 directly in the database, then creates a workflow through the workflow setup page.
 * For the workflow and then the static selection, it walks the three steps of the mapping page
 * (object type, object, group). Finally it reads both rows back to check their object group is now
 * 9191.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** A workflow and a static selection mapped to an access control group on map_object_to_access_control_group. */
class AccessControlGroupMapTest
{
    private static final String MAP = "/administration/map_object_to_access_control_group.jsp";

    @Test
    void workflowAndSelectionAreListedAndMapped() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        // The acme company id and its Default object group id are read first because every
        // inserted row needs them.
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        // The catalog and both selections start in the Default group. Id 9191 is reused across
        // tables, and the group row with id 9191 is the mapping target.
        String[] sqls = {
            "insert into tctg_spc_specification values (9191, " + cmp + ", 'AcgSpec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9191, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_nod_node values (91911, 9191, " + cmp + ", 'AcgSpec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_ctg_catalog values (9191, " + cmp + ", 'Acg hats', 'CATALOG', 9191, -1, " + obg + ", null, null, 1, 999999999)",
            "insert into tctg_sel_selection (sel_company_id, sel_catalog_id, sel_version_id, sel_name, sel_selection_id, sel_type,"
                + " sel_ctr_id, sel_hidden, sel_object_group_id) values (" + cmp + ", 9191, 1, 'Acg picked hats', 9191,"
                + " 'STATICSELECTION', -1, 'N', " + obg + ")",
            "insert into tctg_sel_selection (sel_company_id, sel_catalog_id, sel_version_id, sel_name, sel_selection_id, sel_type,"
                + " sel_ctr_id, sel_hidden, sel_object_group_id) values (" + cmp + ", 9191, 1, 'Acg ruled hats', 9192,"
                + " 'DYNAMICSELECTION', -1, 'N', " + obg + ")",
            "insert into tsec_obg_object_group (obg_id, obg_company_id, obg_name) values (9191, " + cmp + ", 'Acg headwear')"};
        for (String sql : sqls)
        {
            Browser.update(sql);
        }
        // the site map (and the menu) link the page; it lists no rule selection, which it could not save
        assertTrue(b.get("/site_map_default.jsp").body().contains("<a href='" + MAP + "'>"));
        b.post("/alretec/workflow_setup.jsp");
        // Saves a new catalog workflow named Acg flow with one Initial step, whose SUCCESS exit
        // leads to the Success step.
        b.post("/alretec/workflow_setup.jsp", "doit", "save_wfl", "doit2", "new_wfl", "wfl_id", "-1", "wfl_name", "Acg flow",
            "wfl_desc", "Hats", "object_group_id", obg, "wfl_container_type", "CATALOG", "cur_steps", ":Initial",
            "cur_exit_vals", ":SUCCESS", "cur_exit_val_next_step_ids", ":*Success", "cur_exit_val_next_step_names", ":*Success");
        // The workflow id is assigned by the page, so it is read back by name.
        String wfl = Browser.value("select wfd_id from twfl_wfd_workflow_def where wfd_name = 'Acg flow'");

        // object type (15 workflow, 12 selection), then the object listed for it, then the group
        String[][] objects = {{"15", wfl, "Acg flow"}, {"12", "9191", "Acg picked hats"}};
        for (String[] o : objects)
        {
            // A bare post precedes each run through the steps, for the workflow and again for the
            // selection.
            b.post(MAP);
            String page = b.post(MAP, "sbm_step", "0", "sbm_doit", "select", "sbm_value", o[0]).body();
            assertTrue(page.contains("value='" + o[1] + "'") && page.contains(o[2]), page);
            // Neither the catalog nor the dynamic selection may appear in the list for either
            // object type.
            assertFalse(page.contains("Acg hats") || page.contains("Acg ruled hats"), page);
            b.post(MAP, "sbm_step", "1", "sbm_doit", "select", "sbm_value", o[1]);
            // Step 2 picks group 9191, and the answer must name the object and report success.
            page = b.post(MAP, "sbm_step", "2", "sbm_doit", "select", "sbm_value", "9191").body();
            assertTrue(page.contains(o[2]) && page.contains("successfully mapped"), page);
        }
        assertEquals("9191", Browser.value("select wfd_object_group_id from twfl_wfd_workflow_def where wfd_id = " + wfl));
        assertEquals("9191", Browser.value("select sel_object_group_id from tctg_sel_selection where sel_selection_id = 9191"));
    }
}
