/*
 * Builds a workflow through the admin pages in a logged-in Browser session and then checks the
 * stored rows and the pages that show them again. The first test creates the collection Soles and
 * opens the workflow setup page. It then saves a step Review with its exit values, performer and
 * collection, and saves the workflow that links those exits to next steps. The other tests open
 * the approvers popup twice. A user holding only the workflow console view right must be refused,
 * and for the admin the popup's inline script must compile under Rhino. The helpers column and
 * join reshape query rows and form field arrays.
 */
package alretec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** Workflow steps: a step set up on the step page (its collections picked in the popup), linked on the workflow's setup page, saved and shown again. */
class WorkflowStepsTest
{
    @Test
    void stepWithPerformersCollectionAndExitValuesIsSavedAndShown() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        b.post("/pelbedex/attribute_group.jsp", "doit", "save", "grp_id", "-1", "grp_name", "Soles", "grp_desc", "",
            "grp_type", "GENERAL");
        // Browser.query gives rows of string columns; [0][0] is the first column of the first row,
        // so the test fails here if the save stored no group.
        String group = Browser.query("select agr_attr_group_id from tctg_agr_attr_group where agr_attr_group_name = 'Soles'")[0][0];
        String user = Browser.query("select scu_user_id from tsec_scu_user where scu_username = 'Admin'")[0][0];
        String obg = Browser.query("select obg_id from tsec_obg_object_group o join tsec_cmp_company c on c.cmp_id = o.obg_company_id"
            + " where c.cmp_code = 'acme' and o.obg_name = 'Default'")[0][0];
        // These workflow form fields are shared by both posts to the setup page; wfl_id -1 is also
        // what the step page posts for this workflow.
        String[] wfl = {"wfl_id", "-1", "wfl_name", "Soles check", "wfl_desc", "", "wfl_container_type", "CATALOG",
            "object_group_id", obg};

        // The page is opened once before the posts that send doit2=get_from_session.
        b.post("/alretec/workflow_setup.jsp");
        String form = b.post("/alretec/workflow_setup.jsp", join(wfl, "doit", "add_wfl_step", "doit2", "get_from_session")).body();
        // The step form must preselect GENERAL, the type the Soles collection was saved with.
        assertTrue(form.contains("name=wfl_step_edit") && form.contains("<option value=\"GENERAL\" selected>"), form);
        String pick = "/alretec/select_attr_groups_for_wfl_step.jsp?&attr_group_ids=";
        // ",," is posted as an empty list of chosen group ids, and the popup must still offer
        // Soles as available.
        String popup = b.get(pick + ",,&sequence=1&step_name=Review").body();
        assertTrue(form.contains(pick) && popup.contains("name='submit_nodes_form'") && popup.contains("var nodes = f.attrib_groups_userList;")
            && popup.contains("attrGroupMove(document.submit_nodes_form.attrib_groups_availableList, document.submit_nodes_form.attrib_groups_userList)")
            && popup.contains(">Soles</option>"), popup);

        // The cur_ fields are posted in the form's own encoding: values after a leading "#", the
        // performer after "*" with the id prefixed by "user_".
        String saved = b.post("/alretec/workflow_step_setup.jsp", "doit", "save_wfl_step", "doit2", "add_wfl_step",
            "wfl_name", "Soles check", "wfl_id", "-1", "old_step_name", "", "wfl_step_name", "Review",
            "wfl_step_desc", "Check the soles", "wfl_step_type", "GENERAL",
            "cur_exit_vals_ids", "#APPROVED#REJECTED", "cur_exit_vals_names", "#APPROVED#REJECTED",
            "cur_performers_ids", "*user_" + user, "cur_performers_names", "*Admin [User]",
            "cur_attr_groups_ids", "#" + group, "cur_attr_groups_names", "#Soles", "deadline_choice", "none_checked").body();
        assertTrue(saved.contains("Workflow added") && saved.contains("<option value=\"" + group + "\">Soles"), saved);

        // Steps, exit values and next steps are parallel lists split by ":". Initial's SUCCESS
        // leads to Review, Review's APPROVED to Success, and REJECTED to Failure.
        String done = b.post("/alretec/workflow_setup.jsp", join(wfl, "doit", "save_wfl", "doit2", "get_from_session",
            "cur_steps", ":Initial:Review:Review", "cur_exit_vals", ":SUCCESS:APPROVED:REJECTED",
            "cur_exit_val_next_step_ids", ":*Review:*Success:*Failure",
            "cur_exit_val_next_step_names", ":*Review:*Success:*Failure")).body();
        assertTrue(done.contains("Workflow added"), done);
        String id = Browser.query("select wfd_id from twfl_wfd_workflow_def where wfd_name = 'Soles check'")[0][0];
        // Each detail row of step Review is flattened to kind|value|next step|ref id and sorted,
        // so the rows compare as one joined string.
        String[][] details = Browser.query("select wsd_kind || '|' || coalesce(wsd_value, '') || '|' || coalesce(wsd_next_step, '')"
            + " || '|' || wsd_ref_id from twfl_wsd_step_detail d join twfl_wfs_workflow_step s on s.wfs_wfd_id = d.wsd_wfd_id"
            + " and s.wfs_id = d.wsd_wfs_id where s.wfs_wfd_id = " + id + " and s.wfs_name = 'Review' order by 1");
        // The collection is stored by its id, the two exits with ref id 0, and the performer by
        // its shown name and user id.
        assertEquals("ATTR_GROUP|||" + group + ",EXIT|APPROVED|Success|0,EXIT|REJECTED|Failure|0,USER|Admin [User]||" + user,
            String.join(",", column(details)));

        String shown = b.post("/alretec/workflow_setup.jsp", "doit", "edit_wfl", "wfl_id", id).body();
        // The workflow's edit page must link each exit value of Review.
        assertTrue(shown.contains("step_name=Review&exit_val=APPROVED") && shown.contains("exit_val=REJECTED"), shown);
        String step = b.post("/alretec/workflow_step_setup.jsp", "doit", "view_wfl_step", "wfl_id", id,
            "wfl_name", "Soles check", "wfl_step_name", "Review").body();
        assertTrue(step.contains("APPROVED<br>REJECTED") && step.contains("Admin [User]") && step.contains("Soles"), step);
    }

    @Test
    void approversPopupIsRefusedToARoleWithoutItsScreen() throws Exception
    {
        Browser.addUser(94601, "usr_f6_no_approvers", "PAGE_OBJ_WORKFLOW_CONSOLE__view");
        Browser b = new Browser();
        b.login("usr_f6_no_approvers", "secret", "acme");
        // The user was created holding only the workflow console view right.
        String popup = b.get("/alretec/select_approvers.jsp?step=Review").body();
        assertTrue(popup.contains("You do not have privilege to access this page.") && !popup.contains("(user)</b>"), popup);
    }

    @Test
    void approversPopupScriptCompilesAndReadsItsBoxes() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String popup = b.get("/alretec/select_approvers.jsp?step=Review").body();
        // The popup's script is taken from isHere() up to the next closing script tag;
        // compileString throws on a syntax error and fails the test.
        int start = popup.indexOf("function isHere()");
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try
        {
            js.compileString(popup.substring(start, popup.indexOf("</script>", start)), "select_approvers", 1, null);
        }
        finally
        {
            // exit is in finally so the context entered above is left even when compiling throws.
            org.mozilla.javascript.Context.exit();
        }
        assertTrue(popup.contains("name == 'cb_appr'") && popup.contains("name=cb_appr value=\"user_")
            && popup.contains("name=cb_appr value=\"role_"), popup);
    }

    /**
     * Returns the first column of each row, in row order; no rows give an empty array.
     */
    private static String[] column(String[][] rows)
    {
        String[] c = new String[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            c[i] = rows[i][0];
        }
        return c;
    }

    /**
     * Returns a's elements followed by b's, e.g. the ten workflow fields followed by the doit
     * pairs.
     */
    private static String[] join(String[] a, String... b)
    {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
