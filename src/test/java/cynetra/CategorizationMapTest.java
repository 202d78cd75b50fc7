/*
 * Creates a categorization map through its detail page and adds one rule to it. It checks both the
 * page's client-side guard against an empty rule and the rule row stored in the database. The map
 * id, the Code attribute's checkbox value and the hierarchy root are scraped from the returned
 * HTML with field, so each later post depends on the page before it.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** A categorization map made from its console (in the menus), and a rule of a checked file attribute committed on its page. */
class CategorizationMapTest
{
    /**
     * Returns the first capture group of the first match of regex in page, and fails the test with
     * the whole page as its message when nothing matches.
     */
    private static String field(String page, String regex)
    {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(m.find(), page);
        return m.group(1);
    }

    @Test
    void mapAndRuleAreMadeFromTheConsole() throws Exception
    {
        Browser b = new Browser();
        assertTrue(b.loginAdmin().body().contains("/cynetra/ctm_console.jsp"), "the Hierarchies menu offers the categorization maps");
        String spec = LookupTablesTest.newSpec(b, "FILE_SPEC", "CtmFeedFile");
        String tree = VersionsTest.hierarchy(b, "CtmShelves");

        // the console's New, then the map's form with its file spec and hierarchy picked
        String page = b.post("/cynetra/ctm_detail.jsp", "doit", "inse_ctm").body();
        assertTrue(page.contains("<option value=\"" + spec + "\">CtmFeedFile</option>"), page);
        page = b.post("/cynetra/ctm_detail.jsp", "ctm_map_name", "Ctm shoes", "file_spec_id", spec, "cat_tree_id", tree, "doit", "submit_ctm",
            "ctm_id", "-1", "cat_tree_id", "-1", "file_spec_id", "-1", "file_attribute", "").body();
        // The new map's id is read from the hidden ctm_id of the add-rule form that the saved
        // map's page shows.
        String ctm = field(page, "name=add_new_rule[^<]*<input type=hidden name=doit value='inse_cmd'>\\s*<input type=hidden name=ctm_id value='(\\d+)'>");

        // the map's New rule: its page refuses a commit with no attribute checked and no file attribute
        page = b.post("/cynetra/ctm_rule_detail.jsp", "doit", "inse_cmd", "ctm_id", ctm, "cat_tree_id", tree, "file_spec_id", spec,
            "file_attribute", "").body();
        // Only the client-side script is checked here; no rule is posted without a checked
        // attribute.
        assertTrue(page.contains("if (f.file_attribute.value == \"\" && !isAtLeastOneCheckBoxChecked(f.cmd_file_attributes))\n"
            + "        {\n            showError(\"Check at least one file attribute for the rule\");"), page);
        assertTrue(b.get("/js/tools.js").body().contains("function isAtLeastOneCheckBoxChecked(boxes)"));
        // The Code checkbox's value is the file attribute's id, which the commit posts and the
        // stored rule keeps.
        String code = field(page, "name=cmd_file_attributes value=(\\d+)></td><td width=60>Code<");
        String root = field(page, "name=recenter_on value='(\\d+)'");
        page = b.post("/cynetra/ctm_rule_detail.jsp", "doit", "submit_cmd", "cmd_id", "-1", "ctm_id", ctm, "file_attribute", "",
            "cat_mod_id", "", "file_spec_id", spec, "cat_tree_id", tree, "recenter_on", root, "refocus_ids", root,
            "cmd_file_attributes", code, "expr_entry", "shoe", "cat_mod", "", "cat_mod_name", "").body();
        assertTrue(page.contains("Categorization Rule successfully added."), page);
        // The stored rule joins the checked attribute's id and the expression shoe with one space.
        assertEquals(code + " shoe", Browser.value("select cmd_file_attr || ' ' || cmd_expression from tctg_cmd_categmap_detail"
            + " where cmd_categmap_id = " + ctm));
    }
}
