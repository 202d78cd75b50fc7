/*
 * Exercises collaboration areas end to end against a fixed catalog fixture. data runs once before
 * all tests and inserts, with fixed ids, a spec with a code and a colour attribute, a category
 * tree, catalog 9601 with items S-1 (Red) and S-2 (Blue), a six-step workflow and a second user;
 * cmp, obg and admin hold ids that every test reuses. Each test creates its own area by name
 * through createArea, checks items out into it, and moves them on by posting exit values to the
 * step page. Because the workflow engine moves entries asynchronously, step positions are read
 * with await polling stepOf.
 */
package alretec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Collaboration areas: an area on a two-step workflow for a catalog, items checked out into it,
 * moved on by the workflow engine on the exit values performers choose, and checked back in.
 */
class CollaborationAreasTest
{
    /**
     * Set once in data and shared by all tests: the test company's id, the id of its Default
     * object group, and the Admin user's id.
     */
    private static String cmp;
    private static String obg;
    private static String admin;

    @BeforeAll
    static void data() throws Exception
    {
        // Called first, before the first database lookup.
        Browser.port();
        cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        admin = Browser.value("select scu_user_id from tsec_scu_user where scu_username = 'Admin' and scu_company_id = " + cmp);
        // User 9611 is the performer of the Edit step in the workflow below.
        Browser.addUser(9611, "Pat");
        // Catalog rows carry 1 and 999999999 as their version columns, and the tests treat a row
        // as current when its next version id is 999999999. The spec's primary key is node 96012,
        // the code, which the catalog also names as its key node. Step 4, Fixit, has no details,
        // so no exit leads to it. Approve's USER row refers to Admin's id, parsed into an int for
        // the ref column.
        String[] sql = {
            "insert into tctg_spc_specification values (9601, " + cmp + ", 'CollabShoeSpec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9601, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9601, 'PRIMARY_KEY', '96012', 1, 999999999)",
            "insert into tctg_nod_node values (96011, 9601, " + cmp + ", 'CollabShoeSpec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (96012, 9601, " + cmp + ", 'CollabShoeSpec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (96013, 9601, " + cmp + ", 'CollabShoeSpec/colour', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (96012, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (96013, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9601, 96011, 96012, 0, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9601, 96011, 96013, 1, 1, 999999999)",
            "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id, ctr_spec_id)"
                + " values (9601, " + cmp + ", 'Collab shoe types', 'CATEGORY_TREE', " + obg + ", 9601)",
            "insert into tctg_ctg_catalog values (9601, " + cmp + ", 'Collab shoes', 'CATALOG', 9601, 9601, " + obg + ", 96012, null, 1, 999999999)",
            "insert into tctg_itm_item values (96001, " + cmp + ", 9601, 'S-1', 1, 999999999)",
            "insert into tctg_itm_item values (96002, " + cmp + ", 9601, 'S-2', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9601, 96001, 96012, 'S-1', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9601, 96001, 96013, 'Red', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9601, 96002, 96012, 'S-2', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9601, 96002, 96013, 'Blue', 1, 999999999)",
            // a workflow: Initial -> Edit (Pat) -DONE-> Approve (Admin) -OK-> Success, -NO-> Failure
            "insert into twfl_wfd_workflow_def (wfd_id, wfd_company_id, wfd_name, wfd_container_type, wfd_object_group_id)"
                + " values (9601, " + cmp + ", 'Shoe review', 'CATALOG', " + obg + ")",
            step(1, "Initial", "INITIAL"), step(2, "Success", "SUCCESS"), step(3, "Failure", "FAILURE"),
            step(4, "Fixit", "FIXIT"), step(5, "Edit", "GENERAL"), step(6, "Approve", "GENERAL"),
            detail(1, "EXIT", 0, "SUCCESS", "'Edit'"), detail(5, "EXIT", 0, "DONE", "'Approve'"),
            detail(5, "USER", 9611, "Pat", "null"), detail(6, "EXIT", 0, "OK", "'Success'"),
            detail(6, "EXIT", 0, "NO", "'Failure'"), detail(6, "USER", Integer.parseInt(admin), "Admin", "null")};
        // Each statement runs on its own through Browser.update, in array order.
        for (String s : sql)
        {
            Browser.update(s);
        }
    }

    /**
     * Builds one step insert for workflow 9601; for example, step(5, "Edit", "GENERAL") inserts
     * step 5, named Edit, of type GENERAL.
     */
    private static String step(int id, String name, String type)
    {
        return "insert into twfl_wfs_workflow_step (wfs_wfd_id, wfs_id, wfs_name, wfs_type) values (9601, " + id + ", '" + name
            + "', '" + type + "')";
    }

    /**
     * next is pasted in as raw SQL, so callers pass a quoted step name such as "'Approve'" or the
     * word null. EXIT rows give the next step for an exit value, and USER rows name a performer by
     * ref id.
     */
    private static String detail(int step, String kind, int ref, String value, String next)
    {
        return "insert into twfl_wsd_step_detail (wsd_wfd_id, wsd_wfs_id, wsd_kind, wsd_ref_id, wsd_value, wsd_next_step)"
            + " values (9601, " + step + ", '" + kind + "', " + ref + ", '" + value + "', " + next + ")";
    }

    /** Creates the area on the setup page with Admin as its administrator; returns its id. */
    private static String createArea(Browser b, String name) throws Exception
    {
        // The performer lists put an asterisk before each entry and the prefix user_ before the
        // id. Workflow and container are both 9601: the shoe review workflow and the catalog.
        String saved = b.post("/alretec/collaboration_area_setup.jsp", "doit", "save_col_area", "col_area_name", name,
            "old_col_area_name", "", "col_area_desc", "Shoes to review", "col_area_wfl", "9601", "col_area_container", "9601",
            "cur_performers_ids", "*user_" + admin, "cur_performers_names", "*Admin [User]", "deadline_choice", "none_checked",
            "object_group_id", obg).body();
        assertTrue(saved.contains("successfully added"), saved);
        // The area is found by name, so each test uses a name of its own.
        return Browser.value("select coa_id from twfl_coa_collaboration_area where coa_name = '" + name + "'");
    }

    /** Waits (up to 10 s) until the query gives the value. */
    private static String await(String sql, String expected) throws Exception
    {
        String v = null;
        // Tries at most 100 times, 100 ms apart, so about 10 s. The value is read in the loop
        // condition, and the last one read is returned even when it never matched, so the caller's
        // assertEquals shows what was found.
        for (int i = 0; i < 100 && !expected.equals(v = Browser.value(sql)); i++)
        {
            Thread.sleep(100);
        }
        return v;
    }

    private static String stepOf(String area, String srcItem)
    {
        // Yields the step name and the exit value joined by a colon, with a missing exit value as
        // empty text; an entry waiting in Edit reads "Edit:".
        return "select cae_step_name || ':' || coalesce(cae_exit_value, '') from twfl_cae_col_area_entry where cae_coa_id = "
            + area + " and cae_src_item_id = " + srcItem;
    }

    @Test
    void itemsGoThroughTheStepsAndAreCheckedBackInWithTheirChanges() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String area = createArea(b, "Shoe review area");
        // Creating the area made a catalog of its own, named after the area.
        String own = Browser.value("select coa_container_id from twfl_coa_collaboration_area where coa_id = " + area);
        assertEquals("Shoe review area", Browser.value("select ctg_name from tctg_ctg_catalog where ctg_id = " + own
            + " and ctg_next_version_id = 999999999"));

        // Both items are checked out in one post by repeating src_item_id.
        String out = b.post("/cynetra/item_workflow_step.jsp", "col_area_id", area, "step", "Initial", "doit", "checkout",
            "src_item_id", "96001", "src_item_id", "96002").body();
        assertTrue(out.contains("Checked out into Shoe review area: S-1, S-2"), out);
        // Initial's only exit, SUCCESS, leads to Edit, so the engine moves both entries on without
        // anyone posting an exit value.
        assertEquals("Edit:", await(stepOf(area, "96001"), "Edit:"));
        assertEquals("Edit:", await(stepOf(area, "96002"), "Edit:"));

        Browser pat = new Browser();
        pat.login("Pat", "secret", "acme");
        pat.get("/alretec/collaboration_console.jsp"); // the frame's right pane after login
        // The entry holds a working copy; edits are made on the copy's item id, not on the source
        // item 96001.
        String copy = Browser.value("select cae_item_id from twfl_cae_col_area_entry where cae_src_item_id = 96001");
        String open = pat.get("/cynetra/item_workflow_step.jsp?col_area_id=" + area + "&step=Edit&item_id=" + copy).body();
        // The step page shows the colour field under its node id, 96013, and offers DONE, the only
        // exit value of Edit.
        assertTrue(open.contains("name=ita_96013 value=\"Red\"") && open.contains("<option value=\"DONE\">"), open);
        String saved = pat.post("/cynetra/item_workflow_step.jsp", "col_area_id", area, "step", "Edit", "item_id", copy,
            "doit", "save", "ita_96013", "Green", "exit_value", "DONE", "comment", "greener").body();
        assertTrue(saved.contains("S-1: 1 value(s) changed; it leaves the step Edit with the exit value DONE"), saved);
        assertEquals("Approve:", await(stepOf(area, "96001"), "Approve:"));
        // The source item is still Red: changes stay on the copy until it is checked in.
        assertEquals("Red", Browser.value("select ita_value from tctg_ita_item_attributes where ita_item_id = 96001"
            + " and ita_node_id = 96013 and ita_next_version_id = 999999999"));

        String diffs = b.get("/alretec/col_area_item_differences.jsp?doit=view_diffs&src_catalog_id=9601&col_area_id=" + area
            + "&src_item_id=96001&col_area_item_id=" + copy).body();
        // The differences page shows the new and the old value in bold, together with the comment
        // given with the save.
        assertTrue(diffs.contains("<b>Green</b>") && diffs.contains("<b>Red</b>") && diffs.contains("greener"), diffs);

        // Admin is the Approve step's performer, and OK leads to Success.
        b.post("/cynetra/item_workflow_step.jsp", "col_area_id", area, "step", "Approve", "item_id", copy, "doit", "save",
            "exit_value", "OK");
        // Reaching Success checks the item back in, which removes its entry.
        assertEquals("0", await("select count(*) from twfl_cae_col_area_entry where cae_src_item_id = 96001", "0"));
        assertEquals("Green", Browser.value("select ita_value from tctg_ita_item_attributes where ita_item_id = 96001"
            + " and ita_node_id = 96013 and ita_next_version_id = 999999999"));
        // S-2 was not touched and is still waiting in Edit.
        assertEquals("Edit:", Browser.value(stepOf(area, "96002")));
        // The expected order is checkout, Initial to Edit, the save, Edit to Approve, and leaving
        // Approve; reaching Success is logged as CHECK_IN, not as another ENTER_STEP.
        assertEquals("CHECK_OUT,EXIT_STEP,ENTER_STEP,MODIFY,EXIT_STEP,ENTER_STEP,EXIT_STEP,CHECK_IN", String.join(",", column(
            Browser.query("select ceh_event from twfl_ceh_coll_entry_history where ceh_entry_key = 'S-1' order by ceh_id"))));
    }

    @Test
    void consoleOpensAfterLoginAndListsTheAreasWithTheirEntriesPerStep() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String area = createArea(b, "Boot review area");
        b.post("/cynetra/item_workflow_step.jsp", "col_area_id", area, "step", "Initial", "doit", "checkout", "src_item_id", "96002");
        assertEquals("Edit:", await(stepOf(area, "96002"), "Edit:"));

        // After login, the enterprise frame loads the console into its right pane.
        assertTrue(b.get("/cynetra/ccd_enterprise.jsp").body().contains("name=\"rightframe\" src='/alretec/collaboration_console.jsp'"));
        b.get("/alretec/collaboration_console.jsp");
        // The two display choices hide steps that have no entries and steps the user cannot
        // access.
        String console = b.post("/alretec/collaboration_console.jsp", "doit", "ca_display_choice",
            "display_choice1", "cb_hide_empty_steps", "display_choice2", "cb_hide_inaccessible_steps").body();
        int row = console.indexOf(">Boot review area</a>");
        assertTrue(row > 0, console);
        // The area's row is cut from its link to the next table end, so the checks below do not
        // see other areas.
        String area_row = console.substring(row, console.indexOf("</table>", row));
        assertTrue(area_row.contains("Shoe review</a>") && area_row.contains("Collab shoes") && area_row.contains("Default"), area_row);
        // S-2 is the one entry in Edit; Approve has none, so it is hidden.
        assertTrue(area_row.contains("step=Edit'>Edit</a> (1)</td><td>S-2"), area_row);
        assertTrue(!area_row.contains("Approve"), area_row);

        // Without choices every step is listed, and Approve shows a count of 0.
        String all = b.post("/alretec/collaboration_console.jsp", "doit", "ca_display_choice").body();
        row = all.indexOf(">Boot review area</a>");
        assertTrue(all.substring(row, all.indexOf("</table>", row)).contains("step=Approve'>Approve</a> (0)"), all);
    }

    @Test
    void emptyAreaIsShownAfterHidingIsTurnedOffThroughConfigureTable() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        createArea(b, "Empty review area");
        String console = b.get("/alretec/collaboration_console.jsp").body();
        // The console opens the table configuration in a window, and its URL is taken from the
        // window.open call in the page's script.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("window.open\\('(/utils/configure_table.jsp\\?[^']*)'").matcher(console);
        assertTrue(link.find(), console);
        String config = b.get(link.group(1)).body();
        assertTrue(config.contains("name=display_choice3") && config.contains("Hide empty collaborations"), config);
        // headers is everything after headers= in that URL, decoded; tableId is the run of digits
        // after tableId=.
        String headers = java.net.URLDecoder.decode(link.group(1).replaceAll(".*headers=", ""), "UTF-8");
        String tableId = link.group(1).replaceAll(".*tableId=(\\d+).*", "$1");
        // First hide3 is posted to hide empty areas, then an empty value to show them;
        // display_choice1 stays hide1 both times.
        for (String hide : new String[] {"hide3", ""})
        {
            // what the page's script posts for the choices: hiding empty steps, and empty areas or not
            String saved = b.post("/utils/configure_table.jsp", "doit", "save", "headers", headers, "tableId", tableId, "hideCols", "",
                "sortCol", "", "sortOrder", "ASCENDING", "pageSize", "25", "display_choice1", "hide1", "display_choice2", "",
                "display_choice3", hide).body();
            // close_win(); in the answer shows that the save was accepted.
            assertTrue(saved.contains("close_win();"), saved);
            boolean shown = b.get("/alretec/collaboration_console.jsp").body().contains(">Empty review area</a>");
            // The area must be shown exactly when the hiding value is empty; with hide3, this area
            // without entries must be missing.
            assertEquals(hide.isEmpty(), shown, hide);
        }
    }

    @Test
    void catalogHierarchyAndAreaAreMappedToAnAccessControlGroup() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        createArea(b, "Sandal review area");
        String area = Browser.value("select coa_id from twfl_coa_collaboration_area where coa_name = 'Sandal review area'");
        // Group 9650 is the access control group that the three objects are mapped to.
        Browser.update("insert into tsec_obg_object_group (obg_id, obg_company_id, obg_name) values (9650, " + cmp + ", 'Footwear')");
        // Each row holds the object type sent in the first step, the object id, and the name
        // expected on the final page; as the checks below confirm, 2 maps the catalog, 5 the
        // category tree and 3 the area.
        String[][] objects = {{"2", "9601", "Collab shoes"}, {"5", "9601", "Collab shoe types"}, {"3", area, "Sandal review area"}};
        for (String[] o : objects)
        {
            // A post with no fields opens the wizard before its three steps are posted.
            String page = b.post("/administration/map_object_to_access_control_group.jsp").body();
            String[] values = {o[0], o[1], "9650"};
            // Steps 0, 1 and 2 send the type, the object id and the group id.
            for (int i = 0; i < values.length; i++)
            {
                page = b.post("/administration/map_object_to_access_control_group.jsp", "sbm_step", "" + i, "sbm_doit", "select",
                    "sbm_value", values[i]).body();
            }
            assertTrue(page.contains(o[2]) && page.contains("successfully mapped"), page);
        }
        // Each mapping writes the group id into its own object's table.
        assertEquals("9650", Browser.value("select ctg_object_group_id from tctg_ctg_catalog where ctg_id = 9601"
            + " and ctg_next_version_id = 999999999"));
        assertEquals("9650", Browser.value("select ctr_object_group_id from tctg_ctr_category_tree where ctr_id = 9601"));
        assertEquals("9650", Browser.value("select coa_object_group_id from twfl_coa_collaboration_area where coa_id = " + area));
        String console = b.post("/alretec/collaboration_console.jsp", "doit", "ca_display_choice").body();
        int row = console.indexOf(">Sandal review area</a>");
        // The console shows the area's new group by name.
        assertTrue(row > 0 && console.substring(row, console.indexOf("</table>", row)).contains(">Footwear</a>"), console);
        String catalogs = b.get("/cynetra/ctg_console.jsp").body();
        row = catalogs.indexOf(">Collab shoes</a>");
        assertTrue(row > 0 && catalogs.substring(row, catalogs.indexOf("</tr>", row)).contains(">Footwear</a>"), catalogs);
    }

    @Test
    void refusalsAndDelete() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String area = createArea(b, "Clog review area");
        String out = b.post("/cynetra/item_workflow_step.jsp", "col_area_id", area, "step", "Initial", "doit", "checkout",
            "src_item_id", "96001").body();
        assertEquals("Edit:", await(stepOf(area, "96001"), "Edit:"));
        // Checking the same source item out into the same area again is refused, and the message
        // names both.
        String again = b.post("/cynetra/item_workflow_step.jsp", "col_area_id", area, "step", "Initial", "doit", "checkout",
            "src_item_id", "96001").body();
        assertTrue(again.contains("The item S-1 is in the area Clog review area already"), again);
        // The area holds only S-1's entry, so its copy is found by area id.
        String copy = Browser.value("select cae_item_id from twfl_cae_col_area_entry where cae_coa_id = " + area);

        // an exit value the step does not have is not taken; a user who is no performer of the step sees no entries
        b.post("/cynetra/item_workflow_step.jsp", "col_area_id", area, "step", "Edit", "item_id", copy, "doit", "save",
            "exit_value", "OK");
        // OK belongs to Approve, not to Edit, so the entry stays in Edit with no exit value.
        assertEquals("Edit:", Browser.value(stepOf(area, "96001")));
        // User 9612 is not the performer of any step.
        Browser.addUser(9612, "Kim");
        Browser kim = new Browser();
        kim.login("Kim", "secret", "acme");
        kim.get("/alretec/collaboration_console.jsp");
        String refused = kim.post("/cynetra/item_workflow_step.jsp", "col_area_id", area, "step", "Edit", "item_id", copy,
            "doit", "save", "exit_value", "DONE").body();
        // The refusal names the step and keeps the item's code out of the page.
        assertTrue(refused.contains("You are not a performer of the step Edit") && !refused.contains("S-1"), refused);
        assertEquals("Edit:", Browser.value(stepOf(area, "96001")));

        // deleting the area drops its entries, their history and the area's own catalog
        String own = Browser.value("select coa_container_id from twfl_coa_collaboration_area where coa_id = " + area);
        b.post("/alretec/collaboration_console.jsp", "doit", "delete_col_area", "col_area_id", area);
        assertEquals("0", Browser.value("select count(*) from twfl_coa_collaboration_area where coa_id = " + area));
        assertEquals("0", Browser.value("select count(*) from twfl_cae_col_area_entry where cae_coa_id = " + area));
        // History rows are matched by area name, since the area row no longer exists.
        assertEquals("0", Browser.value("select count(*) from twfl_ceh_coll_entry_history where ceh_coa_name = 'Clog review area'"));
        assertEquals("0", Browser.value("select count(*) from tctg_ctg_catalog where ctg_id = " + own));
        // Only the current version of the copy is checked.
        assertEquals("0", Browser.value("select count(*) from tctg_itm_item where itm_id = " + copy + " and itm_next_version_id = 999999999"));
    }

    @Test
    void newCategoryOfAHierarchyAreaShowsItsDifferences() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        // The first post opens the workflow setup page; the second saves a new workflow, posted
        // with id -1, for a category tree.
        b.post("/alretec/workflow_setup.jsp");
        // Each list starts with a colon, and next-step entries are marked with an asterisk;
        // together they make one step, Initial, whose SUCCESS exit leads to Success.
        b.post("/alretec/workflow_setup.jsp", "doit", "save_wfl", "doit2", "new_wfl", "wfl_id", "-1", "wfl_name", "f18 types review",
            "wfl_desc", "", "object_group_id", obg, "wfl_container_type", "CATEGORY_TREE", "cur_steps", ":Initial", "cur_exit_vals",
            ":SUCCESS", "cur_exit_val_next_step_ids", ":*Success", "cur_exit_val_next_step_names", ":*Success");
        String wfl = Browser.value("select wfd_id from twfl_wfd_workflow_def where wfd_name = 'f18 types review'");
        // Container 9601 is the category tree here, because the workflow's container type is
        // CATEGORY_TREE; the area gets its own copy, read into area[1].
        String saved = b.post("/alretec/collaboration_area_setup.jsp", "doit", "save_col_area", "col_area_name", "f18 types area",
            "old_col_area_name", "", "col_area_desc", "", "col_area_wfl", wfl, "col_area_container", "9601", "cur_performers_ids",
            "*user_" + admin, "cur_performers_names", "*Admin [User]", "deadline_choice", "none_checked", "object_group_id", obg).body();
        assertTrue(saved.contains("successfully added"), saved);
        String[] area = Browser.query("select coa_id, coa_container_id from twfl_coa_collaboration_area where coa_name = 'f18 types area'")[0];
        // The root category is the one without a parent.
        String root = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + area[1] + " and cat_parent_id is null");
        String blank = b.post("/cynetra/category_attr.jsp", "doit", "new_category", "ctr_id", area[1], "add_parent_id", root).body();
        // The new category's id is taken from a hidden field of the blank form. (?s) lets .* span
        // lines, and without a match replaceAll would leave the whole page.
        String cat = blank.replaceAll("(?s).*<input type=hidden name=category_id value='(\\d+)'>.*", "$1");
        // The colour is set through the same ita_ field name as for items, using node 96013.
        b.post("/cynetra/category_attr.jsp", "doit", "submit_add_category", "ctr_id", area[1], "category_id", cat, "add_parent_id", root,
            "category_added", "true", "cat_new_name", "f18 Sandals", "ita_96013", "Teal");
        // src_item_id -1 means there is no source category, so the page must show Teal and must
        // not print null for the missing old value.
        String diffs = b.get("/alretec/col_area_item_differences.jsp?doit=view_diffs&src_catalog_id=9601&col_area_id=" + area[0]
            + "&src_item_id=-1&col_area_item_id=" + cat).body();
        assertTrue(diffs.contains("<b>Teal</b>") && !diffs.contains("<b>null</b>"), diffs);
        // a source category without the colour the area's category has
        Browser.update("insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name, cat_code)"
            + " values (94801, " + cmp + ", 9601, null, 'f18 Boots', 'B-1')");
        // With a source category in tree 9601 that has no colour, Teal must still show as a
        // difference.
        String withSource = b.get("/alretec/col_area_item_differences.jsp?doit=view_diffs&src_catalog_id=9601&col_area_id=" + area[0]
            + "&src_item_id=94801&col_area_item_id=" + cat).body();
        assertTrue(withSource.contains("<b>Teal</b>"), withSource);
    }

    /**
     * Returns each row's first column; zero rows give an empty array.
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
}
