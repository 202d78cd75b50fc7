/*
 * Drives the lookup-table screens through a logged-in admin session. newSpec builds a spec through
 * the spec_tree steps and returns its id from the database. The test then creates a lookup table
 * on that spec, checks the stored row, is refused a second table of the same name and deletes the
 * table from the console. The steps build on one another within one Browser session, so they run
 * in the order shown.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

class LookupTablesTest
{

    /** Makes a spec of the type (a file spec: a comma delimited file) in the spec tree, with a string primary key "Code" and "Label"; returns its id. */
    static String newSpec(Browser b, String type, String name) throws Exception
    {
        // other tests insert spec rows under fixed ids (below 10000); the sequence is moved past them first
        while (Integer.parseInt(Browser.value("select nextval('seq_ctg_spc')"))
            < Integer.parseInt(Browser.value("select greatest(nvl(max(spc_id), 0), 9999) from tctg_spc_specification")))
        {
            // The loop has no work of its own: each test of its condition draws one value with
            // nextval. It ends once a drawn value reaches the greater of 9999 and the largest
            // spc_id. With a largest id of 12000, it stops on the first draw of 12000 or more.
            continue;
        }
        b.post("/cynetra/spec_tree.jsp", "doit", "new_with_type", "spec_type", type);
        b.post("/cynetra/spec_tree.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", name);
        // Only a file spec gets step 2, which sets a delimited layout with a comma; other types go
        // straight to their attributes.
        if ("FILE_SPEC".equals(type))
        {
            b.post("/cynetra/spec_tree.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", "DELIMITED", "sbm_value_delim", ",");
        }
        // Adds an attribute under the root. The next post reaches it as name/NewAttribute, renames
        // it Code, types it STRING and marks it as the primary key.
        b.post("/cynetra/spec_tree.jsp", "doit", "new_node", "node_path", "");
        b.post("/cynetra/spec_tree.jsp", "doit", "set_pk", "node_path", name + "/NewAttribute", "detail_path", name + "/NewAttribute",
            "detail_name", "Code", "detail_type", "STRING");
        // The second new attribute gets the NewAttribute path again, because the first was
        // renamed; save_spec names it Label and saves the spec.
        b.post("/cynetra/spec_tree.jsp", "doit", "new_node", "node_path", "");
        b.post("/cynetra/spec_tree.jsp", "doit", "save_spec", "node_path", "", "detail_path", name + "/NewAttribute",
            "detail_name", "Label", "detail_type", "STRING");
        // Looked up by name, so the spec names used across tests must differ.
        return Browser.value("select spc_id from tctg_spc_specification where spc_name = '" + name + "'");
    }

    @Test
    void createListAndDeleteLookupTable() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String specId = newSpec(admin, "LKP_SPEC", "LkpColours");

        // the steps of lkp_add: type, spec (only lookup specs are offered), name
        admin.get("/cynetra/lkp_add.jsp");
        // Step 0 picks the type; the page it returns lists the specs for step 1.
        String page = admin.post("/cynetra/lkp_add.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "LOOKUP_TABLE").body();
        assertTrue(page.contains("<option value='" + specId + "'>LkpColours</option>"), page);
        admin.post("/cynetra/lkp_add.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", specId);
        page = admin.post("/cynetra/lkp_add.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", "Paint colours").body();
        assertTrue(page.contains("Lookup table created successfully: Paint colours"), page);
        String id = Browser.value("select lkp_id from tctg_lkp_lookup_table where lkp_name = 'Paint colours'");
        // The stored table keeps the spec chosen at step 1 and the type chosen at step 0.
        assertEquals(specId, Browser.value("select lkp_spec_id from tctg_lkp_lookup_table where lkp_id = " + id));
        assertEquals("LOOKUP_TABLE", Browser.value("select lkp_type from tctg_lkp_lookup_table where lkp_id = " + id));

        // the same name again is refused
        page = admin.post("/cynetra/lkp_add.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", "Paint colours").body();
        assertTrue(page.contains("Lookup table name exists: Paint colours"), page);
        assertEquals("1", Browser.value("select count(*) from tctg_lkp_lookup_table where lkp_name = 'Paint colours'"));

        // the console lists it with its spec, and deletes it
        page = admin.get("/cynetra/lkp_main.jsp").body();
        assertTrue(page.contains("<input type=radio name=radio_lkp_id value='" + id + "'>"), page);
        assertTrue(page.contains(">LkpColours</a>"), page);
        page = admin.post("/cynetra/lkp_main.jsp", "doit", "delete", "lkp_table_id", id).body();
        assertTrue(page.contains("Paint colours"), page);
        // No row is left for the id after the delete.
        assertNull(Browser.value("select lkp_id from tctg_lkp_lookup_table where lkp_id = " + id));
        assertTrue(!admin.get("/cynetra/lkp_main.jsp").body().contains("radio_lkp_id value='" + id + "'"));
    }
}
