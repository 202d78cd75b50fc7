/*
 * Builds a spec on the spec tree pages, adds an integer attribute carrying a VALIDATION_RULE, and
 * drives the rule editor through its save posts. All posts share one logged-in Browser, so the
 * editor works on the spec the tree pages set up in that session. The stored rule is checked in
 * the database only after the tree's save_spec. The test checks that a syntax error is reported,
 * that a second saved rule is the one kept, and that reopening the spec shows it in the editor's
 * textarea.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** A validation rule edited on the spec tree's rule editor, saved with the spec and shown again. */
class ValidationRuleEditorTest
{
    /**
     * Both pages are posted to many times, so their paths are kept as constants.
     */
    private static final String TREE = "/cynetra/spec_tree.jsp";
    private static final String EDITOR = "/cynetra/validation_rule_editor.jsp";

    @Test
    void aRuleSavedTwiceKeepsTheNewOneInTheSpecAndIsShownAgain() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // specid -1 with spec_type PRIMARY_SPEC starts a new primary spec. Step 1 of the following
        // wizard names it VrSpec, and new_node adds a node under its root.
        admin.post(TREE, "doit", "new_with_type", "specid", "-1", "spec_type", "PRIMARY_SPEC");
        admin.post(TREE, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "VrSpec");
        admin.post(TREE, "doit", "new_node", "node_path", "VrSpec");
        // The detail_* fields turn the new attribute into the INTEGER node vrqty, and add_attr
        // gives it a VALIDATION_RULE. The returned tree must link to the editor for that node path
        // and attribute.
        String tree = admin.post(TREE, "detail_path", "VrSpec/NewAttribute", "detail_name", "vrqty", "detail_type", "INTEGER",
            "doit", "add_attr", "node_path", "VrSpec/vrqty", "node_attr_name", "VALIDATION_RULE").body();
        assertTrue(tree.contains("open_rule_editor('VrSpec/vrqty', 'VALIDATION_RULE', 'edit')"), tree);
        // the editor the link opens: its Save submits action_form (action=save, nodepath, type, d_rule), its Close closes it
        String editor = admin.get(EDITOR + "?nodepath=VrSpec%2Fvrqty&type=VALIDATION_RULE&doit=edit").body();
        assertTrue(editor.contains("document.action_form.submit(); return false") && editor.contains("self.close(); return false")
            && editor.contains("<input type=hidden name=action value=save>"), editor);

        // "var x = ;" does not parse, so the save is refused with a syntax error message.
        String page = admin.post(EDITOR, "action", "save", "nodepath", "VrSpec/vrqty", "type", "VALIDATION_RULE", "d_rule", "var x = ;").body();
        assertTrue(page.contains("Syntax error: Validation rule"), page);
        // Two valid rules are saved one after the other. The final checks expect only the second,
        // so a later save must replace the earlier one.
        admin.post(EDITOR, "action", "save", "nodepath", "VrSpec/vrqty", "type", "VALIDATION_RULE", "d_rule", "rule_result = 1 > 0");
        admin.post(EDITOR, "action", "save", "nodepath", "VrSpec/vrqty", "type", "VALIDATION_RULE", "d_rule", "rule_result = 2 > 1");
        // Saving on the tree writes the spec and reports the change under the spec's name.
        assertTrue(admin.post(TREE, "doit", "save_spec").body().contains("VrSpec: Changes have been saved"));

        // The spec's id is read from spc by name and used to reopen the spec for editing and to
        // filter the node query.
        String id = Browser.value("select spc_id from spc where spc_name = 'VrSpec'");
        admin.post(TREE, "doit", "edit", "specid", id);
        page = admin.post(EDITOR, "nodepath", "VrSpec/vrqty", "type", "VALIDATION_RULE", "doit", "edit").body();
        // The reopened editor shows the rule in its textarea, with > escaped as &gt;.
        assertTrue(page.contains("name=\"d_rule\" rows=20 cols=80 style=\"font-family:monospace\">rule_result = 2 &gt; 1</textarea>"), page);
        // Only rows whose node and attribute next-version ids are both 999999999 are taken, which
        // selects the current versions. Exactly one row with the second rule means the first was
        // not kept beside it.
        String[][] rows = Browser.query("select noa_value from noa, nod where nod_spec_id = " + id + " and nod_name = 'VrSpec/vrqty'"
            + " and noa_node_id = nod_id and noa_name = 'VALIDATION_RULE' and nod_next_version_id = 999999999 and noa_next_version_id = 999999999");
        assertEquals(1, rows.length);
        assertEquals("rule_result = 2 > 1", rows[0][0]);
    }
}
