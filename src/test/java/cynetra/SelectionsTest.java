/*
 * Checks catalog selections end to end. Each test logs an admin Browser into the running
 * application and seeds rows with direct SQL through update. It reads ids back through query, then
 * drives the JSP pages and asserts on the returned HTML and on the tables. spec and catalog build
 * fixtures from one number, so node, tree, category and catalog ids all derive from it. The tests
 * need the company 'acme' with an object group 'Default', and the first test removes its
 * selections again through the console.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import common.appsvr.Browser;
import common.context.DBContext;
import org.junit.jupiter.api.Test;

/** Selections of a catalog's items: a rule selection and a static one listed in the consoles and run over by a preview script. */
class SelectionsTest
{
    @Test
    void ruleAndStaticSelectionsAreListedPreviewOnlyTheirItemsAndAreDeleted() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // Company and object group ids are looked up, not fixed, because every seeded row needs
        // them; indexing [0][0] needs at least one row to come back.
        String cmp = query("select cmp_id from tsec_cmp_company where cmp_code = 'acme'")[0][0];
        String obg = query("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'")[0][0];
        // a catalog on a spec whose primary key is SelSpec/code, its items inserted directly
        spec(cmp, 9301, "SelSpec");
        // The rule selection 9301 matches keys starting with A (A-1 and A-2; the doubled quotes
        // escape 'A%' inside the SQL string). The static selection 9302 lists items 93002 and
        // 93003 (A-2 and B-1) in tctg_sli_selection_item. The two sets share only A-2, and each
        // has one item the other lacks.
        update("insert into tctg_ctg_catalog values (9301, " + cmp + ", 'Boots', 'CATALOG', 9301, -1, " + obg + ", 93012, null, 1, 999999999)",
            "insert into tctg_itm_item values (93001, " + cmp + ", 9301, 'A-1', 1, 999999999)",
            "insert into tctg_itm_item values (93002, " + cmp + ", 9301, 'A-2', 1, 999999999)",
            "insert into tctg_itm_item values (93003, " + cmp + ", 9301, 'B-1', 1, 999999999)",
            "insert into tctg_sel_selection (sel_company_id, sel_catalog_id, sel_version_id, sel_name, sel_selection_id, sel_type,"
                + " sel_ctr_id, sel_hidden, sel_object_group_id, sel_rule) values (" + cmp + ", 9301, 1, 'A boots', 9301,"
                + " 'DYNAMICSELECTION', -1, 'N', " + obg + ", '[SelSpec/code] like ''A%''')",
            "insert into tctg_sel_selection (sel_company_id, sel_catalog_id, sel_version_id, sel_name, sel_selection_id, sel_type,"
                + " sel_ctr_id, sel_hidden, sel_object_group_id) values (" + cmp + ", 9301, 1, 'Picked boots', 9302,"
                + " 'STATICSELECTION', -1, 'N', " + obg + ")",
            "insert into tctg_sli_selection_item values (9302, 93002)", "insert into tctg_sli_selection_item values (9302, 93003)");
        // A type 6 script bound to catalog 9301 and saved as ListItems prints one item:<key> line
        // per item of the first container it is given; the previews below call it as
        // /scripts/type_6/ListItems.
        admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "6", "script_name", "ListItems", "CATALOG_ID", "9301",
            "script_content", "var it = items[0].getIterator(); while (it.hasNext()) { out.println('item:' + it.next().getPrimaryKey()); }");

        String console = admin.post("/cynetra/selections_console.jsp").body();
        assertTrue(console.contains(">A boots</a>") && console.contains(">Picked boots</a>") && console.contains("Boots"), console);
        // a selection's preview lists its items and leads to the preview script steps, which offer the catalog's preview scripts
        assertTrue(console.contains("action=\"/cynetra/cat_preview_select.jsp\" name=cat_preview_form"), console);
        // Selection 9302 is static, so the items on this page can only come from the inserted
        // selection-item rows.
        String items = admin.post("/cynetra/cat_preview_select.jsp", "selection_id", "9302").body();
        assertTrue(items.contains("A-2") && items.contains("action='/cynetra/cat_run_preview_script.jsp'"), items);
        // Step 0 chooses catalog 9301 before step 1 is posted with the same value; only the step 1
        // response is checked for the list of preview scripts.
        admin.post("/cynetra/cat_run_preview_script.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "9301");
        String scripts = admin.post("/cynetra/cat_run_preview_script.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "9301").body();
        assertTrue(scripts.contains("<option value='ListItems'>"), scripts);
        assertTrue(admin.get("/utils/selectionServer.jsp").body().contains("A boots"));

        // With selection 9301 the rule applies: A-1 and A-2 match like 'A%', and B-1 does not.
        String preview = admin.post("/pelbedex/container_preview.jsp", "catalog_id", "9301", "selection_id", "9301",
            "preview_script_path", "/scripts/type_6/ListItems").body();
        assertTrue(preview.contains("item:A-1") && preview.contains("item:A-2"), preview);
        assertFalse(preview.contains("item:B-1"), preview);
        // Selection 9302 yields its two stored items, and not A-1, even though A-1 matches the
        // rule of the other selection.
        String picked = admin.post("/pelbedex/container_preview.jsp", "catalog_id", "9301", "selection_id", "9302",
            "preview_script_path", "/scripts/type_6/ListItems").body();
        assertTrue(picked.contains("item:A-2") && picked.contains("item:B-1") && !picked.contains("item:A-1"), picked);
        // Without a selection_id the script runs over the whole catalog, so B-1, which the rule
        // excludes, shows up.
        String all = admin.post("/pelbedex/container_preview.jsp", "catalog_id", "9301",
            "preview_script_path", "/scripts/type_6/ListItems").body();
        assertTrue(all.contains("item:B-1"), all);

        // Deleting through the console also has to drop the static selection's item rows, which
        // the second query checks.
        admin.post("/cynetra/selections_console.jsp", "doit", "del_sel", "selection_id", "9301");
        admin.post("/cynetra/selections_console.jsp", "doit", "del_sel", "selection_id", "9302");
        assertTrue(query("select 1 from tctg_sel_selection where sel_selection_id in (9301, 9302)").length == 0);
        assertTrue(query("select 1 from tctg_sli_selection_item where sli_selection_id = 9302").length == 0);
    }

    @Test
    void aNewBasicSelectionShowsTheVersionChosenInItsStepsAndWhenReopened() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String cmp = query("select cmp_id from tsec_cmp_company where cmp_code = 'acme'")[0][0];
        String obg = query("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'")[0][0];
        catalog(cmp, obg, 9949, "VerSel");
        assertTrue(admin.post("/cynetra/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", "9949", "attribute_value", "kept")
            .body().contains("Successfully tagged"));
        // The version inserted with attribute_value 'kept' is found by its name, and its id is the
        // stored version picked in the loop.
        String tag = query("select ver_id from tctg_ver_version where ver_container_id = 9949 and ver_name = 'kept'")[0][0];
        // the console's New basic selection: the version chosen (Current, a stored one) stays shown on the next steps and once reopened
        String url = "/cynetra/cat_browse_select.jsp";
        // Each pair holds the version value posted at step 1 and a regular expression for the link
        // text shown: 999999999 shows as Current, and the tagged version as any text ending in '
        // kept'. The text goes into the pattern unescaped.
        for (String[] version : new String[][] {{"999999999", "Current"}, {tag, "[^<]* kept"}})
        {
            Pattern shown = Pattern.compile("<b>Catalog and version</b></td><td colspan=2><a [^>]*>" + version[1] + "</a>");
            // Each pass starts as a new basic selection with empty name, id, catalog and version.
            admin.post(url, "doit", "new", "selection_name", "", "selection_id", "", "ctg_id", "", "ctg_version", "");
            // Steps 0, 1 and 2 choose the catalog, the version and the object group, in that
            // order, and the page after step 2 must already show the chosen version.
            admin.post(url, "sbm_step", "0", "sbm_doit", "select", "sbm_value", "9949");
            admin.post(url, "sbm_step", "1", "sbm_doit", "select", "sbm_value", version[0]);
            String page = admin.post(url, "sbm_step", "2", "sbm_doit", "select", "sbm_value", obg).body();
            assertTrue(shown.matcher(page).find(), page);
            SearchAndSelectionPagesTest.step(admin, url, page, "9949");
            // selection_id -1 saves a new selection; the name carries the version value so each
            // pass finds its own row by name.
            assertTrue(admin.post(url, "doit", "save", "selection_name", "Version " + version[0], "selection_id", "-1", "sequence", "5", "cat_id",
                "", "action", "", "added_item_ids", "", "removed_item_ids", "").body().contains("Selection saved successfully"));
            String id = query("select sel_selection_id from tctg_sel_selection where sel_name = 'Version " + version[0] + "'")[0][0];
            // Reopening with doit=edit passes the catalog and version back, and the same link text
            // must appear.
            page = admin.post(url, "doit", "edit", "selection_name", "Version " + version[0], "selection_id", id, "ctg_id", "9949", "ctg_version",
                version[0]).body();
            assertTrue(shown.matcher(page).find(), page);
        }
    }

    @Test
    void aBasicSelectionOnATaggedVersionListsTheItemsOfTheTagNotOneAddedAfterIt() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String cmp = query("select cmp_id from tsec_cmp_company where cmp_code = 'acme'")[0][0];
        String obg = query("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'")[0][0];
        catalog(cmp, obg, 8700, "VsSel");
        // Category 8701 (VsFootwear) hangs under the root 8700, and 8702 (VsBoots) hangs under
        // 8701. VB-1 and VB-2 are mapped only to 8702, so a recursive pick of 8701 reaches them
        // one level down.
        update("insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (8701, " + cmp + ", 8700, 8700, 'VsFootwear')",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (8702, " + cmp + ", 8700, 8701, 'VsBoots')",
            "insert into tctg_itm_item values (87001, " + cmp + ", 8700, 'VB-1', 1, 999999999)",
            "insert into tctg_itm_item values (87002, " + cmp + ", 8700, 'VB-2', 1, 999999999)",
            "insert into tctg_icm_item_category_map values (" + cmp + ", 8700, 87001, 8700, 8702, 1, 999999999)",
            "insert into tctg_icm_item_category_map values (" + cmp + ", 8700, 87002, 8700, 8702, 1, 999999999)");
        // The tag 'spring' captures the two-item state before VB-3 exists.
        admin.post("/cynetra/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", "8700", "attribute_value", "spring");
        String tag = query("select ver_id from tctg_ver_version where ver_container_id = 8700 and ver_name = 'spring'")[0][0];
        // after the tag, an item added to the boots
        admin.post("/cynetra/cat_add_mod_item.jsp", "doit", "submit_add_item", "catalog_id", "8700", "ctr_id", "8700", "selected_category", "8702",
            "item_id", "-1", "ita_87002", "VB-3");
        // The field ita_87002 targets node 87002, the code node that spec creates for id 8700
        // (8700 then 2). VB-3 therefore becomes the new item's key, and the query proves the item
        // landed in the current catalog.
        assertTrue(query("select 1 from tctg_itm_item where itm_catalog_id = 8700 and itm_primary_key = 'VB-3'").length == 1);
        // the console's New basic selection on the tag: the footwear with its sub-categories
        String url = "/cynetra/cat_browse_select.jsp";
        admin.post(url, "doit", "new", "selection_name", "", "selection_id", "", "ctg_id", "", "ctg_version", "");
        admin.post(url, "sbm_step", "0", "sbm_doit", "select", "sbm_value", "8700");
        admin.post(url, "sbm_step", "1", "sbm_doit", "select", "sbm_value", tag);
        SearchAndSelectionPagesTest.step(admin, url, admin.post(url, "sbm_step", "2", "sbm_doit", "select", "sbm_value", obg).body(), "8700");
        // get_recursive with recursive_category_selection on takes 8701 and its sub-categories
        // under the tagged version; the query below finds the selection stored with the tag's
        // version id after this call.
        String page = admin.post(url, "doit", "get_recursive", "selection_name", "Vs spring boots", "selection_id", "-1", "sequence", "5",
            "cat_id", "8701", "recursive_category_selection", "on", "refocus_ids", "8700|8701", "action", "", "added_item_ids", "",
            "removed_item_ids", "").body();
        // nbItems 2 for 8702 is the tag's count, while the current catalog holds three items there
        // after VB-3.
        assertTrue(page.contains("cn_8702.nbItems = 2;") && page.contains("&version_id=" + tag + "&ctg_id=8700"), page);
        String id = query("select sel_selection_id from tctg_sel_selection where sel_name = 'Vs spring boots' and sel_version_id = " + tag)[0][0];
        String items = admin.post("/cynetra/cat_preview_select.jsp", "selection_id", id).body();
        // The preview lists only the tagged items; VB-3 was added after the tag and must be
        // absent.
        assertTrue(items.contains("VB-1") && items.contains("VB-2") && !items.contains("VB-3"), items);
    }

    /** A primary spec of the id whose primary key is its attribute code (node id * 10 + 2, under the root id * 10 + 1). */
    private static void spec(String cmp, int id, String name) throws Exception
    {
        // Ids are joined as strings, so for id 9301 the root node is 93011 and the code node
        // 93012, and PRIMARY_KEY stores '93012'. The node <name>/code is typed STRING and linked
        // under the root at position 0. Each row ends with the same 1 and 999999999 pair as the
        // other fixtures.
        update("insert into tctg_spc_specification values (" + id + ", " + cmp + ", '" + name + "', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + id + ", 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + id + ", 'PRIMARY_KEY', '" + id + "2', 1, 999999999)",
            "insert into tctg_nod_node values (" + id + "1, " + id + ", " + cmp + ", '" + name + "', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (" + id + "2, " + id + ", " + cmp + ", '" + name + "/code', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + id + "2, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (" + id + ", " + id + "1, " + id + "2, 0, 1, 999999999)");
    }

    /** The spec &lt;prefix&gt;Spec of the id (see spec), the hierarchy &lt;prefix&gt;Tree (its root category) and the catalog &lt;prefix&gt;Cat on them, all of the id. */
    private static void catalog(String cmp, String obg, int id, String prefix) throws Exception
    {
        spec(cmp, id, prefix + "Spec");
        // The tree points at the spec of the same id and gets a root category with a null parent.
        // The catalog then uses that id for both spec and tree, and id followed by 2 (e.g. 87002)
        // as its primary key node.
        update("insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id, ctr_spec_id) values (" + id + ", "
                + cmp + ", '" + prefix + "Tree', 'CATEGORY_TREE', " + obg + ", " + id + ")",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (" + id + ", " + cmp + ", " + id
                + ", null, '" + prefix + "Tree')",
            "insert into tctg_ctg_catalog values (" + id + ", " + cmp + ", '" + prefix + "Cat', 'CATALOG', " + id + ", " + id + ", " + obg + ", " + id
                + "2, null, 1, 999999999)");
    }

    /**
     * Runs the statements in order on one DBContext and releases it in finally, even when one
     * throws. A failing statement stops the rest, and the ones already run are not undone here.
     */
    private static void update(String... sqls) throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            for (String sql : sqls)
            {
                db.executeUpdate(sql);
            }
        }
        finally
        {
            db.cleanUp();
        }
    }

    /**
     * Returns the rows as strings; callers index [0][0] when they expect a row and test length 0
     * for absence.
     */
    private static String[][] query(String sql) throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            return db.executeQuery(sql);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
