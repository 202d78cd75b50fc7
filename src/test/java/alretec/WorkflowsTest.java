/*
 * Tests workflow definitions end to end over HTTP. create posts a workflow whose Initial step's
 * single exit value SUCCESS leads to Success. The first test checks the stored definition, the
 * console listing, saving and viewing the drawn graph, and deletion together with its steps. The
 * second inserts a collaboration-area row pointing at a workflow and checks that deletion is
 * refused. Both tests share one server and database, so their workflow names differ ("Review",
 * "Kept") to keep the lookups by name unambiguous.
 */
package alretec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import org.junit.jupiter.api.Test;

/** Workflow definitions: made on the setup page, listed in the console, drawn and viewed as a graph, deleted. */
class WorkflowsTest
{

    /** Opens a new workflow and saves it with the Initial step's exit value leading to Success. */
    private static String create(Browser b, String name) throws Exception
    {
        String page = b.post("/alretec/workflow_setup.jsp").body();
        // The empty form must offer the next-step field for the Initial step's exit value before
        // anything is saved.
        assertTrue(page.contains("wfl_exit_val_next_steps_0_1"), page);
        String group = Browser.query("select obg_id from tsec_obg_object_group o join tsec_cmp_company c on c.cmp_id = o.obg_company_id"
            + " where c.cmp_code = 'acme' and o.obg_name = 'Default'")[0][0];
        // Each list has one item after its leading ':' separator; the '*' marks the next step as
        // an id.
        return b.post("/alretec/workflow_setup.jsp", "doit", "save_wfl", "doit2", "new_wfl", "wfl_id", "-1",
            "wfl_name", name, "wfl_desc", "Two steps", "object_group_id", group, "wfl_container_type", "CATALOG",
            "cur_steps", ":Initial", "cur_exit_vals", ":SUCCESS", "cur_exit_val_next_step_ids", ":*Success",
            "cur_exit_val_next_step_names", ":*Success").body();
    }

    @Test
    void workflowIsSavedListedDrawnAndViewed() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String saved = create(b, "Review");
        assertTrue(saved.contains("Workflow added"), saved);
        String id = Browser.query("select wfd_id from twfl_wfd_workflow_def where wfd_name = 'Review'")[0][0];
        assertEquals("CATALOG", Browser.query("select wfd_container_type from twfl_wfd_workflow_def where wfd_id = " + id)[0][0]);
        // The Initial step's one exit detail stores both the value and the step it leads to.
        assertEquals("SUCCESS|Success", Browser.query("select wsd_value || '|' || wsd_next_step from twfl_wsd_step_detail d"
            + " join twfl_wfs_workflow_step s on s.wfs_wfd_id = d.wsd_wfd_id and s.wfs_id = d.wsd_wfs_id"
            + " where s.wfs_wfd_id = " + id + " and s.wfs_name = 'Initial'")[0][0]);
        // Four step rows exist although only Initial was posted, so saving adds further steps of
        // its own.
        assertEquals(4, Browser.query("select 1 from twfl_wfs_workflow_step where wfs_wfd_id = " + id).length);

        String console = b.get("/alretec/workflow_console.jsp").body();
        assertTrue(console.contains("radio_wfl_id value='" + id + "'") && console.contains("Two steps"), console);

        // Opens the graph editor before saving into it; the response is not checked.
        b.get("/alretec/edit_gui.jsp?doit=edit_wfl");
        b.post("/alretec/edit_gui.jsp", "doit", "save_wfl", "wfl_id", id, "wfl_html", "<table id=big_table><tr><td>Initial</td></tr></table>");
        String view = b.get("/alretec/view_gui.jsp?doit=view_wfl&wfl_id=" + id).body();
        assertTrue(view.contains("<table id=big_table>"), view);
        // The viewer rebuilds each step as a define_step call from the stored exit details, not
        // from the posted HTML.
        assertTrue(view.contains("define_step(\"Initial\", \"INITIAL\", new Array(new Array(\"SUCCESS\", \"Success\")));"), view);
        assertTrue(b.get("/alretec/display_wfl_nodes.jsp?wfl_id=" + id).body().contains("No nodes available"));

        String deleted = b.post("/alretec/workflow_console.jsp", "doit", "delete_wfl", "radio_wfl_id", id).body();
        assertTrue(deleted.contains("Workflow deleted successfully"), deleted);
        // Deleting the definition also removes every one of its step rows.
        assertEquals(0, Browser.query("select 1 from twfl_wfs_workflow_step where wfs_wfd_id = " + id).length);
    }

    @Test
    void workflowOfACollaborationAreaIsNotDeleted() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        create(b, "Kept");
        String id = Browser.query("select wfd_id from twfl_wfd_workflow_def where wfd_name = 'Kept'")[0][0];
        DBContext db = new DBContext();
        try
        {
            // Copies the company and id from the workflow itself so the area points at it; coa_id
            // 900 is just a fixed id.
            db.executeUpdate("insert into twfl_coa_collaboration_area (coa_id, coa_company_id, coa_name, coa_wfd_id)"
                + " select 900, wfd_company_id, 'Area', wfd_id from twfl_wfd_workflow_def where wfd_id = " + id);
        }
        finally
        {
            // Runs even when the insert throws, so the connection is always released.
            db.cleanUp();
        }
        String refused = b.post("/alretec/workflow_console.jsp", "doit", "delete_wfl", "radio_wfl_id", id).body();
        assertTrue(refused.contains("Workflow not deleted collaboration associated"), refused);
        // Refusal leaves exactly the one definition row in place.
        assertEquals(1, Browser.query("select 1 from twfl_wfd_workflow_def where wfd_id = " + id).length);
    }
}
