/*
 * Exercises the catalog search and selection pages against fixed data inserted once for the class.
 * catalog() inserts a spec, hierarchy, catalog and items under ids from 8801 and saves the preview
 * script SrchListShoes, which prints item:<key> per item, so itemsOf reads a selection's items
 * from that output. Multi-step pages are driven through step(), which reads the step number and
 * action from the page the previous post returned. S-1 (red) is in Winter, S-2 (blue) in Boots and
 * S-3 (dark red) in no category, and the assertions count on that layout.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.appsvr.Browser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The search of a catalog's items, selections made on their pages (by browsing categories, by rule) and a preview script run on one. */
class SearchAndSelectionPagesTest
{
    /** A catalog "SrchShoes" (spec SrchSpec: code, the key, and colour) on hierarchy SrchTree (Boots > Winter) with three items. */
    @BeforeAll
    static void catalog() throws Exception
    {
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        // The rows run in this order, so spec 8801, its nodes, hierarchy 8801 and categories 8802
        // and 8803 are inserted before the rows that name them. Node 88012 is both the spec's
        // primary key and the catalog's key attribute.
        String[] sql = {
            "insert into tctg_spc_specification values (8801, " + cmp + ", 'SrchSpec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (8801, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (8801, 'PRIMARY_KEY', '88012', 1, 999999999)",
            "insert into tctg_nod_node values (88011, 8801, " + cmp + ", 'SrchSpec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (88012, 8801, " + cmp + ", 'SrchSpec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (88013, 8801, " + cmp + ", 'SrchSpec/colour', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (88012, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (88013, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (8801, 88011, 88012, 0, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (8801, 88011, 88013, 1, 1, 999999999)",
            "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id, ctr_spec_id) values (8801, "
                + cmp + ", 'SrchTree', 'CATEGORY_TREE', " + obg + ", 8801)",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (8801, " + cmp + ", 8801, null, 'SrchTree')",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (8802, " + cmp + ", 8801, 8801, 'Boots')",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (8803, " + cmp + ", 8801, 8802, 'Winter')",
            "insert into tctg_ctg_catalog values (8801, " + cmp + ", 'SrchShoes', 'CATALOG', 8801, 8801, " + obg + ", 88012, null, 1, 999999999)",
            "insert into tctg_itm_item values (88001, " + cmp + ", 8801, 'S-1', 1, 999999999)",
            "insert into tctg_itm_item values (88002, " + cmp + ", 8801, 'S-2', 1, 999999999)",
            "insert into tctg_itm_item values (88003, " + cmp + ", 8801, 'S-3', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 8801, 88001, 88013, 'red', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 8801, 88002, 88013, 'blue', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 8801, 88003, 88013, 'dark red', 1, 999999999)",
            "insert into tctg_icm_item_category_map values (" + cmp + ", 8801, 88001, 8801, 8803, 1, 999999999)",
            "insert into tctg_icm_item_category_map values (" + cmp + ", 8801, 88002, 8801, 8802, 1, 999999999)"};
        // Each statement runs through its own Browser.update call, in array order.
        for (String s : sql)
        {
            Browser.update(s);
        }
        // a preview script of the catalog, made on the scripts console, that lists the keys of the items it runs on
        Browser admin = new Browser();
        admin.loginAdmin();
        // The console offers a new script of type 6 for CATALOG_PREVIEW; the posts below use that
        // number as script_type.
        String made = admin.post("/administration/scripts_console.jsp", "doit", "view", "script_type", "CATALOG_PREVIEW", "alpha", "All").body();
        assertTrue(made.contains("newscript_webaction(document.newscript_webaction_form, 6, 0)"), made);
        made = admin.post("/administration/edit_script.jsp", "doit", "new", "script_type", "6", "sequence", "0").body();
        // The new-script form lists the inserted catalog, so the script can be tied to it.
        assertTrue(made.contains("<option value=\"8801\">SrchShoes</option>"), made);
        // Saved with CATALOG_ID 8801. It iterates items[0] and prints one item:<key> line per
        // item, the text the tests look for.
        admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "6", "script_name", "SrchListShoes", "CATALOG_ID", "8801",
            "script_content", "var it = items[0].getIterator(); while (it.hasNext()) { out.println('item:' + it.next().getPrimaryKey()); }");
    }

    /**
     * Runs an attribute search, saves it as a rule selection in two sessions, saves and reloads
     * its criteria, and then runs an aggregate search.
     */
    @Test
    void anAttributeSearchFindsTheMatchingItemItsSavedCriteriaComeBackAndTheAggregateSearchFindsAValue() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String url = "/cynetra/cat_full_search.jsp";
        // the steps: catalog, attribute search, no saved parameter set; then the criteria form
        String first = admin.get(url).body();
        // The first page must be the form itself, not a page that sends the browser to the error
        // page.
        assertFalse(first.contains("/utils/error.jsp"), first);
        // Innermost first: catalog 8801, then 0 for the attribute search, then - for no saved set.
        String form = step(admin, url, step(admin, url, step(admin, url, first, "8801"), "0"), "-");
        assertTrue(form.contains("name=\"srch_inc_88013\"") && form.contains("SrchSpec/colour"), form);
        // the Search button submits full_search_form as drawn, with the criterion filled in
        String[] search = {"doit", "full_search", "sequence", "2", "srch_inc_88013", "on", "srch_pred_88013", "Equals",
            "srch_val_88013", "blue", "search_attributes", "", "d_rule", "", "search_parameters_name", "", "save_search_parameters", ""};
        String found = admin.post(url, search).body();
        // Only S-2 is blue, so there is one result of one.
        assertTrue(found.contains("Results 1 - 1 of 1 items") && found.contains("S-2"), found);
        assertFalse(found.contains("S-1") || found.contains("S-3"), found);
        // Save as dynamic selection, then Commit, with no access control group chosen in the session; then the console's Edit and
        // Commit in a fresh session: the selection stays listed on the Selections console
        String dyn = "/cynetra/cat_item_sel_dynamic.jsp";
        String rule = "[SrchSpec/colour] = 'blue'";
        // The page carries the search as a rule in d_rule, with its quotes written as &#39;; the
        // rule posted below is the unescaped text.
        assertTrue(found.contains("name=d_rule value=\"[SrchSpec/colour] = &#39;blue&#39;\""), found);
        admin.post(dyn, "doit", "save_search_as_selection", "rule_name", "Srch rule", "d_rule", rule, "selection_id", "", "ctg_id", "8801",
            "selection_id_is_doc_store_path", "false", "ctg_version", "999999999");
        // commit[11] is the selection_id value. It is -1 here and is replaced by the stored id for
        // the second session.
        String[] commit = {"rule_name", "Srch blue sel", "d_rule", rule, "d_rule_src_attr", "", "doit", "rule_edit_form_save", "sequence", "3",
            "selection_id", "-1", "sBackLink", ""};
        // 1 is the count of blue items.
        assertTrue(admin.post(dyn, commit).body().contains("The rule returned 1 for rule Srch blue sel."));
        assertTrue(admin.post("/cynetra/selections_console.jsp").body().contains(">Srch blue sel</a>"));
        Browser fresh = new Browser();
        fresh.loginAdmin();
        // With the stored id, the second commit names the existing selection; the console then
        // still lists it.
        commit[11] = Browser.value("select sel_selection_id from tctg_sel_selection where sel_name = 'Srch blue sel'");
        fresh.post(dyn, "doit", "edit", "selection_name", "Srch blue sel", "selection_id", commit[11], "ctg_id", "8801", "ctg_version", "1",
            "sBackLink", "");
        assertTrue(fresh.post(dyn, commit).body().contains("The rule returned 1 for rule Srch blue sel."));
        assertTrue(fresh.post("/cynetra/selections_console.jsp").body().contains(">Srch blue sel</a>"));
        assertTrue(fresh.get("/utils/selectionServer.jsp").body().contains("Srch blue sel"));
        // Save search parameters: the same form with the name typed beside the button
        search[15] = "Srch blues";
        search[17] = "true";
        assertTrue(admin.post(url, search).body().contains("Search parameters save success: Srch blues"));
        // a new search offers the saved set, which brings its criterion back
        String sets = step(admin, url, step(admin, url, admin.get(url).body(), "8801"), "0");
        assertTrue(sets.contains("<option value='Srch blues'"), sets);
        form = step(admin, url, sets, "Srch blues");
        // The colour criterion comes back ticked and holding blue.
        assertTrue(Pattern.compile("name=\"srch_inc_88013\"[^>]*checked").matcher(form).find() && form.contains("value=\"blue\""), form);

        // the aggregate search: its form, then a value looked for in the colour of the catalog's items
        String aggregate = step(admin, url, step(admin, url, admin.get(url).body(), "8801"), "1");
        assertTrue(aggregate.contains("name='full_aggregate_search_form'") && aggregate.contains("<option value=\"8801|-1|88013\">"), aggregate);
        // Contains red matches red and dark red but not blue, so S-1 and S-3 come back and S-2
        // does not.
        found = admin.post(url, "doit", "full_aggregate_search", "catalog_level_attributes", "8801|-1|88013", "string_search_string", "red",
            "string_search_string_pred", "Contains", "include", "string_checked", "number_search_string", "", "number_search_string_pred",
            "Equals").body();
        assertTrue(found.contains("S-1") && found.contains("S-3") && !found.contains("S-2"), found);
    }

    /**
     * Builds one selection by picking a category with those below it and one by a rule, and reads
     * each selection's items through the preview script.
     */
    @Test
    void selectionsMadeByBrowsingCategoriesAndByRuleHoldTheirItems() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // The Default group of company acme, used at the group step of each page.
        String obg = Browser.value("select obg_id from tsec_obg_object_group o join tsec_cmp_company c on c.cmp_id = o.obg_company_id"
            + " where c.cmp_code = 'acme' and o.obg_name = 'Default'");
        // static: the steps (catalog, version, group, hierarchy), then Boots picked with the categories below it
        admin.post("/cynetra/cat_browse_select.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "8801");
        admin.post("/cynetra/cat_browse_select.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "999999999");
        // Steps 0 to 2 take catalog, version and group; step() then picks hierarchy 8801 from the
        // page's own form.
        String tree = step(admin, "/cynetra/cat_browse_select.jsp", admin.post("/cynetra/cat_browse_select.jsp", "sbm_step", "2", "sbm_doit",
            "select", "sbm_value", obg).body(), "8801");
        assertTrue(tree.contains("Boots"), tree);
        // the radios say what Go does: "on" adds the category with those below it, "off" removes them
        assertTrue(tree.contains("value=on CHECKED>Add with sub-categories<input type=radio name=recursive_category_selection value=off>"
            + "Remove with sub-categories"), tree);
        // Go with cat_id 8802 and on adds Boots together with Winter below it.
        String saved = admin.post("/cynetra/cat_browse_select.jsp", "sequence", "5", "doit", "get_recursive", "selection_name", "Boots picked",
            "cat_id", "8802", "recursive_category_selection", "on").body();
        assertTrue(Pattern.compile("Chosen categories added\\. Selection saved\\. See the <a href='[^']*'>Selections console</a> for details\\.")
            .matcher(saved).find(), saved);
        String staticId = Browser.value("select sel_selection_id from tctg_sel_selection where sel_name = 'Boots picked'");
        // Two category rows, Boots and Winter.
        assertEquals("2", Browser.value("select count(*) from tctg_slc_selection_category where slc_selection_id = " + staticId));
        String items = itemsOf(admin, staticId);
        // S-1 comes in through Winter and S-2 through Boots; S-3 is in no category.
        assertTrue(items.contains("item:S-1") && items.contains("item:S-2") && !items.contains("item:S-3"), items);

        // rule: the steps (catalog, group), then the rule saved
        admin.post("/cynetra/cat_item_sel_dynamic.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "8801");
        admin.post("/cynetra/cat_item_sel_dynamic.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", obg);
        String page = admin.post("/cynetra/cat_item_sel_dynamic.jsp", "sequence", "3", "doit", "rule_edit_form_save", "rule_name", "Reds",
            "d_rule", "[SrchSpec/colour] like '%red%'").body();
        // like '%red%' matches red and dark red, which gives 2.
        assertTrue(page.contains("The rule returned 2 for rule Reds."), page);
        String ruleId = Browser.value("select sel_selection_id from tctg_sel_selection where sel_name = 'Reds'");
        // The rule text is stored as it was entered.
        assertEquals("[SrchSpec/colour] like '%red%'", Browser.value("select sel_rule from tctg_sel_selection where sel_selection_id = " + ruleId));
        items = itemsOf(admin, ruleId);
        assertTrue(items.contains("item:S-1") && items.contains("item:S-3") && !items.contains("item:S-2"), items);
    }

    /**
     * Saves a static selection in two posts, reopens it from the console and previews it.
     */
    @Test
    void aStaticSelectionReopenedShowsItsCategoryAndItemsCheckedAndItsPreviewListsItsItems() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String url = "/cynetra/cat_browse_select.jsp";
        String obg = Browser.value("select obg_id from tsec_obg_object_group o join tsec_cmp_company c on c.cmp_id = o.obg_company_id"
            + " where c.cmp_code = 'acme' and o.obg_name = 'Default'");
        // the console's New basic selection, its steps, then Boots checked and S-2 chosen in Boots' item list
        String page = admin.post(url, "doit", "new", "selection_name", "", "selection_id", "", "ctg_id", "", "ctg_version", "").body();
        // Innermost first: catalog 8801, version 999999999, group, then hierarchy 8801.
        page = step(admin, url, step(admin, url, step(admin, url, step(admin, url, page, "8801"), "999999999"), obg), "8801");
        assertTrue(page.contains("select_category("), page);
        // save[3] is the action, save[9] the selection id and save[13] the added item ids; the
        // first post, with -1, stores a new selection, as the lookup below checks.
        String[] save = {"doit", "save", "action", "add", "cat_id", "8802", "selection_name", "Reopened boots", "selection_id", "-1",
            "sequence", "5", "added_item_ids", "", "removed_item_ids", ""};
        assertTrue(admin.post(url, save).body().contains("Selection saved successfully"));
        String id = Browser.value("select sel_selection_id from tctg_sel_selection where sel_name = 'Reopened boots'");
        // The second save clears the action, names the stored selection and adds S-2; each id in
        // added_item_ids follows a pipe, as in |88002.
        save[3] = "";
        save[9] = id;
        save[13] = "|88002";
        assertTrue(admin.post(url, save).body().contains("Selection saved successfully"));

        // the console's edit: Boots comes back checked with its chosen item, which its item list shows checked
        page = admin.post(url, "doit", "edit", "selection_name", "Reopened boots", "selection_id", id, "ctg_id", "8801",
            "ctg_version", "999999999").body();
        // The reopened page's script call passes true and the chosen item 88002 for the reopened
        // category.
        assertTrue(page.contains("hasLocalizedName=false&dst_ids=\", \"true\", \"88002\");"), page);
        // pipe_delim_item_ids carries the chosen items, so the popup draws 88002 checked.
        String items = admin.get("/cynetra/cat_item_list_popup.jsp?selected_category=8802&ctr_id=8801&version_id=999999999&ctg_id=8801"
            + "&pipe_delim_item_ids=88002").body();
        assertTrue(items.contains("<input type=checkbox name=itm_chkbox value=88002 checked>"), items);
        // Preview current selection posts the selection's id
        String preview = admin.post("/cynetra/cat_preview_select.jsp", "selection_id", id).body();
        // Only S-2 was added, so S-3 must not appear.
        assertTrue(preview.contains("Reopened boots") && preview.contains("S-2") && !preview.contains("S-3"), preview);
    }

    /**
     * Picks the preview script on cat_run_preview_script and runs it on a selection holding one
     * item.
     */
    @Test
    void aPreviewScriptChosenOnItsPageRunsOnTheItemOfTheSelection() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // Inserts static selection 8801 directly, with version 1 and group -1.
        Browser.update("insert into tctg_sel_selection (sel_company_id, sel_catalog_id, sel_version_id, sel_name, sel_selection_id, sel_type,"
            + " sel_ctr_id, sel_hidden, sel_object_group_id) values (" + cmp + ", 8801, 1, 'Just S-2', 8801, 'STATICSELECTION', 8801, 'N', -1)");
        // Links selection 8801 to item 88002, S-2.
        Browser.update("insert into tctg_sli_selection_item values (8801, 88002)");
        // Steps: catalog 8801, selection 8801, then the script name; the third page carries the
        // preview URL in its script.
        admin.post("/cynetra/cat_run_preview_script.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "8801");
        admin.post("/cynetra/cat_run_preview_script.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "8801");
        String page = admin.post("/cynetra/cat_run_preview_script.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", "SrchListShoes").body();
        // Captures the URL that the page's script assigns to f.action, up to its closing quote.
        Matcher url = Pattern.compile("f.action = '(/pelbedex/container_preview.jsp[^']*)'").matcher(page);
        assertTrue(url.find(), page);
        assertTrue(url.group(1).contains("selection_id=8801") && url.group(1).contains("preview_script_path=/scripts/type_6/SrchListShoes"), url.group(1));
        // Posts that URL with its own query string, which carries the selection and the script
        // path.
        String out = admin.post(url.group(1)).body();
        assertTrue(out.contains("item:S-2") && !out.contains("item:S-1") && !out.contains("item:S-3"), out);
    }

    /**
     * A rule that cannot be read stores nothing, and a script tied to another catalog is not
     * offered for this one.
     */
    @Test
    void anUnreadableRuleIsNotStoredAndScriptsOfOtherCatalogsAreNotOffered() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        admin.post("/cynetra/cat_item_sel_dynamic.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "8801");
        admin.post("/cynetra/cat_item_sel_dynamic.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value",
            Browser.value("select obg_id from tsec_obg_object_group o join tsec_cmp_company c on c.cmp_id = o.obg_company_id"
                + " where c.cmp_code = 'acme' and o.obg_name = 'Default'"));
        String page = admin.post("/cynetra/cat_item_sel_dynamic.jsp", "sequence", "3", "doit", "rule_edit_form_save", "rule_name", "Odd",
            "d_rule", "[SrchSpec/colour] is red").body();
        // "is red" is not a comparison the rule accepts, so the page reports an invalid rule.
        assertTrue(page.contains("Invalid rule"), page);
        assertNull(Browser.value("select sel_selection_id from tctg_sel_selection where sel_name = 'Odd'"));

        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // A type 6 script whose CATALOG_ID attribute names catalog id 12345, not 8801.
        Browser.update("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path, dfl_content) values (" + cmp
            + ", '/scripts/type_6/OtherCatalog', X'00')");
        Browser.update("insert into tdoc_dat_doc_attribute values (" + cmp + ", '/scripts/type_6/OtherCatalog', 'CATALOG_ID', '12345')");
        admin.post("/cynetra/cat_run_preview_script.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "8801");
        // The page after step 1 lists the scripts offered for catalog 8801.
        String scripts = admin.post("/cynetra/cat_run_preview_script.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "-1").body();
        assertTrue(scripts.contains("<option value='SrchListShoes'>") && !scripts.contains("OtherCatalog"), scripts);
    }

    /** Posts the step form of the page as drawn (its step, and its action where it has one) with the value chosen. */
    static String step(Browser b, String url, String page, String value) throws Exception
    {
        // The step form must be drawn exactly as hidden sbm_step, a newline, hidden sbm_doit, and
        // then an optional hidden doit. Group 1 is the step number and group 2 the action, null
        // when the form has none.
        Matcher m = Pattern.compile("name=sbm_step value='(\\d+)'>\n<input type=hidden name=sbm_doit value='select'>\n"
            + "(?:<input type=hidden name=doit value='([^']*)'>)?").matcher(page);
        assertTrue(m.find(), page);
        // doit is sent only when the form has one. A form with sbm_step value='2' and no doit gets
        // step 2 and the value.
        return (m.group(2) == null) ? b.post(url, "sbm_step", m.group(1), "sbm_doit", "select", "sbm_value", value).body()
            : b.post(url, "sbm_step", m.group(1), "sbm_doit", "select", "sbm_value", value, "doit", m.group(2)).body();
    }

    /** The output of the catalog's preview script run on the selection of the id. */
    private static String itemsOf(Browser admin, String selectionId) throws Exception
    {
        // Runs SrchListShoes on catalog 8801 for the selection; the output holds one item:<key>
        // line for each item the script is given.
        return admin.post("/pelbedex/container_preview.jsp", "catalog_id", "8801", "selection_id", selectionId,
            "preview_script_path", "/scripts/type_6/SrchListShoes").body();
    }
}
