/*
 * Exercises versioned catalogs and hierarchies: tags, differences, item and catalog rollback,
 * hierarchy rollback, hierarchy maps, aggregate updates, version lists and version-related caches.
 * Wizards are driven by a GET or bare POST that starts them, followed by posts of sbm_step,
 * sbm_doit and sbm_value. The shared helpers do the setup: spec seeds VerSpec once, and hierarchy
 * and catalog create containers through their wizards on top of it. Rows whose next-version id is
 * 999999999 are read as the current ones, and label, currentAttribute and catalogAttribute return
 * those values. Scheduled jobs finish in the background, so tests poll up to 100 times at 100 ms,
 * about ten seconds, before asserting.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/**
 * Versions of catalogs and hierarchies: differences between versions, item and hierarchy
 * rollback, version statistics; hierarchy maps applied to items by a job.
 */
class VersionsTest
{
    /**
     * Tags a catalog with two items, changes one item and adds another, then checks differences,
     * statistics, item rollback and a catalog rollback job.
     */
    @Test
    void catalogVersionsShowTheirDifferencesAndAnItemIsRolledBack() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        // The hierarchy is created first because the catalog wizard's last step needs its id.
        String ctgId = catalog(b, "VerCat", hierarchy(b, "VerTree"));
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // Each item gets a code row on node 94012 and a label row on node 94013, so V-1 is
        // labelled "one" and V-2 "two".
        for (String[] item : new String[][] {{"94201", "V-1", "one"}, {"94202", "V-2", "two"}})
        {
            Browser.update("insert into tctg_itm_item values (" + item[0] + ", " + cmp + ", " + ctgId + ", '" + item[1] + "', 1, 999999999)");
            Browser.update("insert into tctg_ita_item_attributes values (" + cmp + ", " + ctgId + ", " + item[0] + ", 94012, '" + item[1]
                + "', 1, 999999999), (" + cmp + ", " + ctgId + ", " + item[0] + ", 94013, '" + item[2] + "', 1, 999999999)");
        }
        // insert_new_version tags the catalog's current state under the name "tagged", whose
        // ver_id becomes the reference version below.
        String detail = b.post("/cynetra/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", ctgId, "attribute_value", "tagged").body();
        assertTrue(detail.contains("Successfully tagged"), detail);
        String tag = Browser.value("select ver_id from tctg_ver_version where ver_container_id = " + ctgId + " and ver_name = 'tagged'");

        // V-1 changes, V-3 is added; V-2 stays as it was
        String changed = b.post("/cynetra/cat_add_mod_item.jsp", "doit", "submit_item_changes", "catalog_id", ctgId, "item_id", "94201",
            "ita_94012", "V-1", "ita_94013", "uno").body();
        // The change keeps V-1's code and replaces its label, so the current label is now "uno".
        assertEquals("uno", label("94201"));
        // V-1's closed row has a next-version id below 999999999. That id is the version the
        // change was made in, and it must be later than the tag.
        String marker = Browser.value("select itm_next_version_id from tctg_itm_item where itm_id = 94201 and itm_next_version_id < 999999999");
        assertTrue(Integer.parseInt(marker) > Integer.parseInt(tag), changed);
        // V-3 is inserted directly as starting one version after the change. If the marker were
        // 57, V-3 would begin at 58, so it exists now but not in the tagged version.
        Browser.update("insert into tctg_itm_item values (94203, " + cmp + ", " + ctgId + ", 'V-3', " + marker + " + 1, 999999999)");

        // Step 1 picks the current version (999999999), step 2 the tag, and step 3 asks for ALL
        // kinds of difference.
        b.get("/cynetra/cat_differences.jsp?catalog_id=" + ctgId);
        b.post("/cynetra/cat_differences.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "999999999");
        b.post("/cynetra/cat_differences.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", tag);
        String summary = text(b.post("/cynetra/cat_differences.jsp", "sbm_step", "3", "sbm_doit", "select", "sbm_value", "ALL").body());
        // Against the tag, V-3 is added, V-1 is modified and V-2 is unchanged, and nothing was
        // deleted.
        assertTrue(summary.contains("Number added: 1") && summary.contains("Number deleted: 0") && summary.contains("Number modified: 1")
            && summary.contains("Number unchanged: 1"), summary);
        // sequence 5 with MODIFIED lists only the modified items, so V-1 appears and V-2 does not.
        String modified = b.post("/cynetra/cat_differences.jsp", "sequence", "5", "diff_type_to_display", "MODIFIED").body();
        assertTrue(modified.contains("V-1") && !modified.contains("V-2"), modified);

        // Between the tag and the current version, V-1 shows its old label "one" and its new label
        // "uno".
        String itemDiffs = text(b.post("/cynetra/cat_item_differences.jsp", "item_id", "94201", "version_id1", tag, "version_id2",
            "999999999").body());
        assertTrue(itemDiffs.contains("one") && itemDiffs.contains("uno"), itemDiffs);

        // The tagged version held the two items that existed before V-3 was added.
        String stats = text(b.get("/cynetra/catalog_version_statistics.jsp?ver_id=" + tag).body());
        assertTrue(stats.contains("2 Items in this version"), stats);

        // The rollback page offers the marker, the version that ended V-1's first row, as a
        // version to go back to.
        String versions = b.get("/cynetra/item_rollback.jsp?catalog_id=" + ctgId + "&item_id=94201").body();
        assertTrue(versions.contains("value=\"" + marker + "\""), versions);
        String rolledBack = b.post("/cynetra/item_rollback.jsp", "catalog_id", ctgId, "item_id", "94201", "doit", "ROLLBACK", "version_id",
            marker).body();
        assertTrue(rolledBack.contains("Item rollback successful"), rolledBack);
        // Rolling back to the marker restores the label as it was before the change.
        assertEquals("one", label("94201"));

        // the catalog rolled back to the tagged version by a job: V-3, added since, is gone
        b.get("/cynetra/cat_rollback.jsp?catalog_id=" + ctgId);
        // Step 1 picks the tag, and sequence 5 schedules the rollback as a job, whose schedule id
        // appears in the response.
        b.post("/cynetra/cat_rollback.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", tag);
        String scheduled = b.post("/cynetra/cat_rollback.jsp", "sequence", "5").body();
        assertTrue(scheduled.contains("sch_id="), scheduled);
        // The loop polls until V-3 no longer has a current row or 100 tries have passed.
        String current = "select 1 from tctg_itm_item where itm_id = 94203 and itm_next_version_id = 999999999";
        for (int i = 0; i < 100 && Browser.query(current).length > 0; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(0, Browser.query(current).length);
        // After the job, V-1 and V-2 are the catalog's only current items.
        assertEquals(2, Browser.query("select 1 from tctg_itm_item where itm_catalog_id = " + ctgId + " and itm_next_version_id = 999999999").length);
    }

    /** The catalog's rollback begins the item's rows at the version it ends the others; the item rolled back to it has one current row of each. */
    @Test
    void itemRolledBackToTheVersionOfACatalogRollbackKeepsOneCurrentRow() throws Exception
    {
        // A catalog rollback ends the label row "uno" at some version. Rolling the item back to
        // that version must leave one current item row and one current label row.
        Browser b = new Browser();
        b.loginAdmin();
        String ctgId = catalog(b, "RbCat", hierarchy(b, "RbTree"));
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        Browser.update("insert into tctg_itm_item values (93501, " + cmp + ", " + ctgId + ", 'R-1', 1, 999999999)");
        Browser.update("insert into tctg_ita_item_attributes values (" + cmp + ", " + ctgId + ", 93501, 94012, 'R-1', 1, 999999999), ("
            + cmp + ", " + ctgId + ", 93501, 94013, 'one', 1, 999999999)");
        // The tag holds the label "one", and the change then makes it "uno".
        b.post("/cynetra/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", ctgId, "attribute_value", "tagged");
        String tag = Browser.value("select ver_id from tctg_ver_version where ver_container_id = " + ctgId + " and ver_name = 'tagged'");
        b.post("/cynetra/cat_add_mod_item.jsp", "doit", "submit_item_changes", "catalog_id", ctgId, "item_id", "93501", "ita_94012", "R-1",
            "ita_94013", "uno");
        assertEquals("uno", label("93501"));

        // A rollback job to the tag is scheduled, and the loop waits until the label reads "one"
        // again.
        b.get("/cynetra/cat_rollback.jsp?catalog_id=" + ctgId);
        b.post("/cynetra/cat_rollback.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", tag);
        b.post("/cynetra/cat_rollback.jsp", "sequence", "5");
        for (int i = 0; i < 100 && !"one".equals(label("93501")); i++)
        {
            Thread.sleep(100);
        }
        assertEquals("one", label("93501"));
        // The largest closing version among the item's ended rows is taken as the version the
        // catalog rollback ran in.
        String rolled = Browser.value("select max(itm_next_version_id) from tctg_itm_item where itm_id = 93501 and itm_next_version_id < 999999999");
        assertTrue(b.get("/cynetra/item_rollback.jsp?catalog_id=" + ctgId + "&item_id=93501").body().contains("value=\"" + rolled + "\""));
        String page = b.post("/cynetra/item_rollback.jsp", "catalog_id", ctgId, "item_id", "93501", "doit", "ROLLBACK", "version_id", rolled).body();
        assertTrue(page.contains("Item rollback successful"), page);
        // There must be one current row of the item and of its label, with no duplicate left over
        // from the two rollbacks.
        assertEquals(1, Browser.query("select 1 from tctg_itm_item where itm_id = 93501 and itm_next_version_id = 999999999").length);
        assertEquals(1, Browser.query("select 1 from tctg_ita_item_attributes where ita_item_id = 93501 and ita_node_id = 94013"
            + " and ita_next_version_id = 999999999").length);
        // The label is back to "uno", the value the catalog rollback had ended.
        assertEquals("uno", label("93501"));
    }

    /**
     * An aggregate update script, run by a scheduled job, rewrites the label of every item in the
     * catalog.
     */
    @Test
    void aggregateUpdateChangesTheItemsOfASelectionByAJob() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String ctgId = catalog(b, "AggCat", hierarchy(b, "AggTree"));
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // The two items are inserted without attribute rows, so any label they end up with comes
        // from the script.
        Browser.update("insert into tctg_itm_item values (94301, " + cmp + ", " + ctgId + ", 'A-1', 1, 999999999),"
            + " (94302, " + cmp + ", " + ctgId + ", 'A-2', 1, 999999999)");
        // the aggregate update script of the catalog's spec, made on the scripts console, sets each item's label
        String made = b.post("/administration/edit_script.jsp", "doit", "save", "script_type", "16", "script_name", "SetLabel",
            "ATTR_SPEC_ID", "9401", "script_content", "current_entry.setAttributeValue(94013, 'bulk ' + current_entry.getPrimaryKey());").body();
        // The saved page must show VerSpec preselected in its spec list.
        assertTrue(made.contains("Saved successfully") && made.contains("<option value=\"9401\" selected>"), made);

        String page = "/cynetra/cat_aggregate_update.jsp";
        // The GET starts the wizard. Step 0 picks the catalog, step 1 is sent -1 and its page must
        // offer SetLabel, and choosing SetLabel in step 2 creates the job.
        b.get(page);
        b.post(page, "sbm_step", "0", "sbm_doit", "select", "sbm_value", ctgId);
        String scripts = b.post(page, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "-1").body();
        assertTrue(scripts.contains("SetLabel"), scripts);
        String created = b.post(page, "sbm_step", "2", "sbm_doit", "select", "sbm_value", "SetLabel").body();
        // The job with the highest id among those with executable AGGREGATEUPDATEITEMS is taken as
        // the one just created, and the page must link to it.
        String jobId = Browser.value("select max(scj_job_id) from tsch_scj_job where scj_executable = 'AGGREGATEUPDATEITEMS'");
        assertTrue(created.contains("job_id=" + jobId), created);

        // A new schedule for the job is set to run IMMEDIATE and named Labels. Step 1 is not
        // posted.
        b.post("/elnerex/update_schedule.jsp", "edit", "new", "job_id", jobId);
        b.post("/elnerex/update_schedule.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "IMMEDIATE");
        b.post("/elnerex/update_schedule.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", "Labels");
        // The loop polls on A-2's label, then both labels are checked.
        for (int i = 0; i < 100 && !"bulk A-2".equals(label("94302")); i++)
        {
            Thread.sleep(100);
        }
        assertEquals("bulk A-1", label("94301"));
        assertEquals("bulk A-2", label("94302"));
        // the update is listed among the entry processor runs as an item macro
        String done = "select epr_status from tctg_epr_entry_processor_run where epr_container_id = " + ctgId;
        // The runs page shows the run's status, so the loop also waits for the run row to reach
        // COMPLETED.
        for (int i = 0; i < 100 && !"COMPLETED".equals(Browser.value(done)); i++)
        {
            Thread.sleep(100);
        }
        // Every filter is left open except the type ITEM_MACRO. The expected row shows the
        // catalog, 2 entries, and "2 of 2 entries processed".
        String runs = b.post("/cynetra/item_processor_runs.jsp", "reload", "true", "srch_by_status", "ALL", "srch_by_type", "ITEM_MACRO",
            "srch_from_date", "", "srch_to_date", "", "srch_by_userid", "ALL").body();
        assertTrue(runs.contains("<td>Item macro</td><td>Completed</td><td>Catalog [AggCat]</td><td>2</td><td>2 of 2 entries processed</td>"), runs);
    }

    /**
     * A hierarchy attribute changed after a tag is restored to its tagged value by a rollback job.
     */
    @Test
    void hierarchyIsRolledBackToATaggedVersionByAJob() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String ctrId = hierarchy(b, "RollTree");
        String detail = "/cynetra/category_tree_detail.jsp";
        // The order matters: the tag v1 is taken while season is "summer", and only afterwards is
        // the attribute replaced by "winter".
        b.post(detail, "doit", "add_attribute", "ctr_id", ctrId, "attribute_name", "season", "attribute_value", "summer");
        b.post(detail, "doit", "insert_new_version", "ctr_id", ctrId, "attribute_value", "v1");
        String tag = Browser.value("select ver_id from tctg_ver_version where ver_container_id = " + ctrId + " and ver_name = 'v1'");
        b.post(detail, "doit", "delete_attribute", "ctr_id", ctrId, "attribute_name", "season");
        b.post(detail, "doit", "add_attribute", "ctr_id", ctrId, "attribute_name", "season", "attribute_value", "winter");
        assertEquals("winter", currentAttribute(ctrId));

        // a new session chooses the hierarchy in the rollback's first step
        b = new Browser();
        b.loginAdmin();
        // The GET starts the rollback wizard before its steps are posted.
        b.get("/cynetra/ctr_rollback.jsp");
        String choose = b.post("/cynetra/ctr_rollback.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", ctrId).body();
        // After step 0 the version list must offer the tag, shown under its name v1.
        assertTrue(choose.contains("value='" + tag + "'") && choose.contains(" v1</option>"), choose);
        String chosen = b.post("/cynetra/ctr_rollback.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", tag).body();
        assertTrue(chosen.contains("submit_rollback_ctr_form()"), chosen);
        // sequence 5 schedules the rollback job. The loop then polls until the attribute reads
        // "summer".
        String scheduled = b.post("/cynetra/ctr_rollback.jsp", "sequence", "5").body();
        assertTrue(scheduled.contains("sch_id="), scheduled);
        for (int i = 0; i < 100 && !"summer".equals(currentAttribute(ctrId)); i++)
        {
            Thread.sleep(100);
        }
        assertEquals("summer", currentAttribute(ctrId));
        // The completed-schedules row of the CTR_ROLLBACK job must have status COMPLETED.
        assertEquals("COMPLETED", Browser.value("select scc_status from tsch_scc_completedschedules c join tsch_scj_job j"
            + " on j.scj_job_id = c.scc_job_id where j.scj_executable = 'CTR_ROLLBACK'"));
    }

    @Test
    void hierarchyMapPutsTheItemsOfMappedCategoriesIntoTheirDestinationsByAJob() throws Exception
    {
        Browser b = new Browser();
        // loginAdmin returns the landing response, whose body holds the menu.
        String menu = b.loginAdmin().body();
        assertTrue(menu.contains("/cynetra/category_tree_map_console.jsp"), "the Hierarchies menu offers the hierarchy maps");
        String from = hierarchy(b, "MapFrom");
        String to = hierarchy(b, "MapTo");
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // Each newly created hierarchy is read back with a single category, so that category
        // serves as its root.
        String fromRoot = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + from);
        String toRoot = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + to);
        // Boots sits under the source root and Footwear under the destination root, and item B-1
        // is then placed in Boots.
        Browser.update("insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name, cat_code) values"
            + " (94101, " + cmp + ", " + from + ", " + fromRoot + ", 'Boots', 'Boots'),"
            + " (94102, " + cmp + ", " + to + ", " + toRoot + ", 'Footwear', 'Footwear')");
        String ctgId = catalog(b, "MapCat", from);
        Browser.update("insert into tctg_itm_item values (94111, " + cmp + ", " + ctgId + ", 'B-1', 1, 999999999)");
        Browser.update("insert into tctg_icm_item_category_map values (" + cmp + ", " + ctgId + ", 94111, " + from + ", 94101, 1, 999999999)");
        // the console's New: the From and To steps, then Boots maps onto Footwear
        String url = "/cynetra/cat_map_cat_generic.jsp";
        // SearchAndSelectionPagesTest.step is called twice in a nested way. The inner call is
        // given the page opened with an empty doit and the source hierarchy, and the outer call is
        // given that result and the destination hierarchy.
        String tree = SearchAndSelectionPagesTest.step(b, url, SearchAndSelectionPagesTest.step(b, url, b.post(url, "doit", "").body(), from), to);
        assertTrue(tree.contains("Boots") && tree.contains("dst_ctr_id=' + " + to), tree);
        // submit_map maps source category 94101 onto the destinations listed in dst_ids, here the
        // single id 94102 after a leading bar.
        String saved = b.post(url, "doit", "submit_map", "sequence", "3", "update_src_id", "94101", "dst_ids", "|94102", "refocus_ids", fromRoot,
            "src_ctr_id", from, "dst_ctr_id", to).body();
        assertTrue(saved.contains("Mapping was successfully saved"), saved);
        // The stored map row links Boots to Footwear.
        assertEquals("94102", Browser.value("select ccm_dst_cat_id from tctg_ccm_cat_cat_map where ccm_src_cat_id = 94101"));

        // the console lists it; its Edit shows Boots mapped
        String console = b.get("/cynetra/category_tree_map_console.jsp").body();
        assertTrue(console.contains(">MapFrom</a>") && console.contains(">MapTo</a>"), console);
        // its Go posts the map's two hierarchies to load_ccm_map
        assertTrue(console.contains("title='Go' onClick='submit_category_tree_map_go_form(\"" + from + "\", \"" + to + "\")"), console);
        assertTrue(console.contains("name=go_category_tree_map_form action=\"/cynetra/load_ccm_map.jsp\""), console);
        // Editing the map shows Boots with dst_ids=%7C94102, which is "|94102" URL-encoded.
        tree = b.post(url, "doit", "edit", "src_ctr_id", from, "dst_ctr_id", to).body();
        assertTrue(tree.contains("name=Boots&hasChildren=false&isLatest=true&isLocalized=false&hasLocalizedName=false&dst_ids=%7C94102"), tree);
        // Loading the map schedules a job. The loop polls until B-1 has a current category in the
        // destination hierarchy.
        String scheduled = b.post("/cynetra/load_ccm_map.jsp", "src_ctr_id", from, "dst_ctr_id", to).body();
        assertTrue(scheduled.contains("submit_schedule_information_form("), scheduled);
        String sql = "select icm_category_id from tctg_icm_item_category_map where icm_item_id = 94111 and icm_next_version_id = 999999999"
            + " and icm_category_tree_id = " + to;
        for (int i = 0; i < 100 && Browser.query(sql).length == 0; i++)
        {
            Thread.sleep(100);
        }
        // B-1 is placed in Footwear, and a second check shows it still keeps its Boots row.
        assertEquals("94102", Browser.value(sql));
        assertEquals(1, Browser.query("select 1 from tctg_icm_item_category_map where icm_item_id = 94111 and icm_next_version_id = 999999999"
            + " and icm_category_id = 94101").length, "the item stays in its source category");

        // Deleting the only map leaves the console with its empty message.
        String deleted = b.post("/cynetra/category_tree_map_console.jsp", "doit", "delete_map", "src_ctr_id", from, "dst_ctr_id", to).body();
        assertTrue(deleted.contains("No hierarchy maps available"), deleted);
    }

    /**
     * The catalog detail page shows the catalog, and its actions store a secondary hierarchy, the
     * ordered flag and a link from one node to another catalog's node.
     */
    @Test
    void catalogDetailShowsTheCatalogAndSavesASecondaryHierarchyALinkedCatalogAndTheOrderedFlag() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String ctrId = hierarchy(b, "DetTree");
        String second = hierarchy(b, "DetSecond");
        String ctgId = catalog(b, "DetCat", ctrId);
        String target = catalog(b, "DetTarget", ctrId);
        // Before any change, the page text must include the catalog's name, the other hierarchy's
        // name and the label node's path.
        String page = text(b.post("/cynetra/catalog_detail.jsp", "catalog_id", ctgId).body());
        assertTrue(page.contains("DetCat") && page.contains("DetSecond") && page.contains("VerSpec/label"), page);

        // The new secondary hierarchy is stored as the catalog attribute
        // SECONDARY_CATEGORY_TREE_IDS, which here holds just that one id.
        page = text(b.post("/cynetra/catalog_detail.jsp", "doit", "add_secondary_category_tree", "catalog_id", ctgId, "ctr_id", second).body());
        assertTrue(page.contains("Secondary hierarchy successfully added"), page);
        assertEquals(second, catalogAttribute(ctgId, "SECONDARY_CATEGORY_TREE_IDS"));
        // use_ordering true is stored as the current catalog attribute ORDERED with the value
        // "true".
        page = text(b.post("/cynetra/catalog_detail.jsp", "doit", "use_ordering", "catalog_id", ctgId, "use_ordering", "true").body());
        assertTrue(page.contains("Ordering set to"), page);
        assertEquals("true", catalogAttribute(ctgId, "ORDERED"));

        // the label links to the code of the target catalog
        page = text(b.post("/cynetra/catalog_detail.jsp", "doit", "add_link_attr", "catalog_id", ctgId, "src_node_id", "94013",
            "sel_dst_ctg", target, "sel_dst_node", "94012").body());
        // The link is stored as a current map row. The query joins the target catalog id and the
        // destination node with "|", for example "9500|94012" for a target with id 9500.
        assertTrue(page.contains("Link success add"), page);
        assertEquals(target + "|94012", Browser.value("select cgm_dst_ctg_id || '|' || cgm_dst_node_id from tctg_cgm_catalog_catalog_map"
            + " where cgm_src_ctg_id = " + ctgId + " and cgm_src_node_id = 94013 and cgm_next_version_id = 999999999"));
        assertTrue(page.contains("DetSecond"), "the secondary hierarchy is listed with the catalog");
    }

    /**
     * The newest tag is listed on the catalog's and the hierarchy's details page and renamed there;
     * the version steps (selection, rollbacks) and the console's version summary offer each version once.
     */
    @Test
    void theNewestTagIsListedOnTheDetailsPagesAndTheVersionListsOfferEachVersionOnce() throws Exception
    {
        // Runs the same checks on the catalog's details page and on the hierarchy's, then on the
        // version lists built from those tags.
        Browser b = new Browser();
        b.loginAdmin();
        String ctrId = hierarchy(b, "NewestTree");
        String ctgId = catalog(b, "NewestCat", ctrId);
        // Each entry holds the page, the name of its id parameter, the id, and the container type
        // used to find the version row.
        String[][] pages = {{"/cynetra/catalog_detail.jsp", "catalog_id", ctgId, "CATALOG"}, {"/cynetra/category_tree_detail.jsp", "ctr_id", ctrId,
            "CATEGORY_TREE"}};
        String[] newest = new String[2];
        for (int i = 0; i < pages.length; i++)
        {
            String[] p = pages[i];
            // "older" is tagged before "newest". The page must show each name in an input, and the
            // newest one is named new_version_name_ followed by its ver_id.
            b.post(p[0], "doit", "insert_new_version", p[1], p[2], "attribute_value", "older");
            String detail = b.post(p[0], "doit", "insert_new_version", p[1], p[2], "attribute_value", "newest").body();
            newest[i] = Browser.value("select ver_id from tctg_ver_version where ver_container_type = '" + p[3] + "' and ver_container_id = " + p[2]
                + " and ver_name = 'newest'");
            assertTrue(detail.contains("value=\"newest\" name=new_version_name_" + newest[i] + " ") && detail.contains("value=\"older\" name="), detail);
            // The rename picks the version through radio_ver_id and reads the new name from that
            // version's own input.
            detail = b.post(p[0], "doit", "rename_version", p[1], p[2], "radio_ver_id", newest[i], "new_version_name_" + newest[i], "renamed").body();
            assertTrue(detail.contains("value=\"renamed\" name=new_version_name_" + newest[i] + " "), detail);
        }
        // A new selection is started with empty fields. Its step 0 for the catalog and the catalog
        // rollback page are then each checked for version options.
        b.post("/cynetra/cat_browse_select.jsp", "doit", "new", "selection_name", "", "selection_id", "", "ctg_id", "", "ctg_version", "");
        String[] lists = {b.post("/cynetra/cat_browse_select.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", ctgId).body(),
            b.get("/cynetra/cat_rollback.jsp?catalog_id=" + ctgId).body()};
        for (String list : lists)
        {
            // Both lists offer the current version and the newest tag exactly once each.
            assertTrue(count(list, "<option value='999999999'") == 1 && count(list, "<option value='" + newest[0] + "'") == 1, list);
        }
        b.get("/cynetra/ctr_rollback.jsp");
        String trees = b.post("/cynetra/ctr_rollback.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", ctrId).body();
        // The hierarchy rollback offers no current-version option, and the newest tag appears
        // once.
        assertTrue(count(trees, "<option value='999999999'") == 0 && count(trees, "<option value='" + newest[1] + "'") == 1, trees);
        String console = text(b.get("/cynetra/ctg_console.jsp?doit=ver_view&catalog_id=" + ctgId).body());
        // In the console's version view, the current entry and the renamed tag each appear once as
        // MANUAL_MODIFICATIONS.
        assertTrue(count(console, " Current MANUAL_MODIFICATIONS ") == 1 && count(console, " renamed MANUAL_MODIFICATIONS ") == 1, console);
    }

    private static int count(String text, String part)
    {
        // Pattern.quote makes the text match literally, and limit -1 keeps trailing empty pieces,
        // so a match at the very end still counts. Splitting "a,b," on "," gives three pieces,
        // which is 2 matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static String catalogAttribute(String ctgId, String name) throws Exception
    {
        // The name is compared as a string literal, and only the current row is read.
        return Browser.value("select caa_value from tctg_caa_catalog_attribute where caa_catalog_id = " + ctgId + " and caa_name = '" + name
            + "' and caa_next_version_id = 999999999");
    }

    /**
     * What the pages refuse or show when there is nothing to do: differences without a kind chosen,
     * an item rollback of no item, the security caches (the access cache's answers are not listed,
     * the role cache emptied by a flush and filled again by the next access check).
     */
    @Test
    void versionPagesRefuseWhatIsMissingAndTheSecurityCachesAreShownAndFlushed() throws Exception
    {
        // Pages given missing input must answer with a message instead of a result, and the role
        // cache is flushed and then refilled.
        Browser b = new Browser();
        b.loginAdmin();
        String ctgId = catalog(b, "RuleCat", hierarchy(b, "RuleTree"));
        b.get("/cynetra/cat_differences.jsp?catalog_id=" + ctgId);
        b.post("/cynetra/cat_differences.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "999999999");
        // Step 3 is posted without an sbm_value, so a value is demanded and no summary is
        // produced.
        String noKind = text(b.post("/cynetra/cat_differences.jsp", "sbm_step", "3", "sbm_doit", "select").body());
        assertTrue(noKind.contains("A value is required") && !noKind.contains("Number added"), noKind);
        // item_id none is not a number, and the page answers "Invalid item".
        assertTrue(text(b.get("/cynetra/item_rollback.jsp?catalog_id=" + ctgId + "&item_id=none").body()).contains("Invalid item"));

        assertTrue(text(b.get("/pelbedex/spec_cache.jsp?cache_type=ACCESS").body()).contains("Content not available"));
        // After text removes the tags, the cached role appears as "1 Admin 0" in the page text.
        assertTrue(text(b.get("/pelbedex/spec_cache.jsp?cache_type=ROLE").body()).contains("1 Admin 0"));
        String flushed = text(b.post("/pelbedex/spec_cache.jsp", "doit", "flush_cache", "cache_type", "ROLE").body());
        assertTrue(flushed.contains("Cache empty"), flushed);
        // After the flush shows "Cache empty", the next view must list the role again.
        assertTrue(text(b.get("/pelbedex/spec_cache.jsp?cache_type=ROLE").body()).contains("1 Admin 0"));
    }

    /** The current label of the item. */
    private static String label(String itemId) throws Exception
    {
        // Only the current row of node 94013 is read.
        return Browser.value("select ita_value from tctg_ita_item_attributes where ita_item_id = " + itemId + " and ita_node_id = 94013"
            + " and ita_next_version_id = 999999999");
    }

    /** The text of a page without its scripts and tags. */
    private static String text(String html)
    {
        // Scripts are removed first, non-greedily and across lines, so their code does not survive
        // as text once the tags are stripped. For example, "<td>1</td><td>Admin</td>" becomes " 1
        // Admin ", with whitespace collapsed.
        return html.replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ");
    }

    private static String currentAttribute(String ctrId) throws Exception
    {
        // The current value of the attribute season is read, and the tests poll on it.
        return Browser.value("select cta_value from tctg_cta_categ_tree_attribute where cta_cat_tree_id = " + ctrId
            + " and cta_name = 'season' and cta_next_version_id = 999999999");
    }

    /**
     * The id of the primary spec VerSpec with the nodes code (its primary key) and label, stored once
     * under ids of its own (9401, nodes 94011 to 94013).
     */
    static String spec() throws Exception
    {
        // The existence check makes the seeding happen once per database, so every later call and
        // every test share spec 9401.
        if (Browser.query("select 1 from spc where spc_id = 9401").length == 0)
        {
            String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
            Browser.update("insert into tctg_spc_specification values (9401, " + cmp + ", 'VerSpec', 1, 999999999)");
            Browser.update("insert into tctg_spa_spec_attribute values (9401, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)");
            Browser.update("insert into tctg_spa_spec_attribute values (9401, 'PRIMARY_KEY', '94012', 1, 999999999)");
            // Root 94011 has children 94012, the code, and 94013, the label, in positions 0 and 1.
            // Node 94012 is also the spec's PRIMARY_KEY.
            Browser.update("insert into tctg_nod_node values (94011, 9401, " + cmp + ", 'VerSpec', 'ROOTNODE', 1, 999999999)");
            Browser.update("insert into tctg_nod_node values (94012, 9401, " + cmp + ", 'VerSpec/code', 'TYPE', 1, 999999999)");
            Browser.update("insert into tctg_nod_node values (94013, 9401, " + cmp + ", 'VerSpec/label', 'TYPE', 1, 999999999)");
            Browser.update("insert into tctg_noa_node_attribute values (94012, 'TYPE', 'STRING', 1, 999999999)");
            Browser.update("insert into tctg_noa_node_attribute values (94013, 'TYPE', 'STRING', 1, 999999999)");
            Browser.update("insert into tctg_noh_node_hierarchy values (9401, 94011, 94012, 0, 1, 999999999)");
            Browser.update("insert into tctg_noh_node_hierarchy values (9401, 94011, 94013, 1, 1, 999999999)");
        }
        return "9401";
    }

    /** A new hierarchy of the name on VerSpec, made through the steps of its wizard; its id. */
    static String hierarchy(Browser b, String name) throws Exception
    {
        // The values are posted to steps 0 to 6 in order, one per step. Step 2 gets VerSpec's id,
        // which the spec call seeds if it is missing.
        String[] values = {name, "false", spec(), "94012", "-1", "CATEGORY_TREE", "1"};
        // The bare post starts the wizard before its steps.
        b.post("/cynetra/ctr_create.jsp");
        for (int i = 0; i < values.length; i++)
        {
            b.post("/cynetra/ctr_create.jsp", "sbm_step", "" + i, "sbm_doit", "select", "sbm_value", values[i]);
        }
        // The id is read back by name, so each test passes a hierarchy name of its own.
        return Browser.value("select ctr_id from tctg_ctr_category_tree where ctr_name = '" + name + "'");
    }

    /** A new catalog of the name on VerSpec and the hierarchy, made through the steps of its wizard; its id. */
    static String catalog(Browser b, String name, String ctrId) throws Exception
    {
        // The steps are 0 for the spec, 1 for the label node 94013, 3, 4 for the name and 5 for
        // the hierarchy. Step 2 is not posted.
        String[][] steps = {{"0", spec()}, {"1", "94013"}, {"3", "1"}, {"4", name}, {"5", ctrId}};
        b.post("/cynetra/cat_create.jsp");
        for (String[] step : steps)
        {
            b.post("/cynetra/cat_create.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
        }
        // Only the current catalog row with that name is read.
        return Browser.value("select ctg_id from tctg_ctg_catalog where ctg_name = '" + name + "' and ctg_next_version_id = 999999999");
    }
}
