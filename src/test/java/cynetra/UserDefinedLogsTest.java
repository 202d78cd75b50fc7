/*
 * Drives the catalog user-defined-log pages through one logged-in admin Browser per test and
 * checks both the returned HTML and the rows left in the log tables. Each test first seeds its own
 * catalog with the catalog helper under a separate id (9831, 9832, 9833). It then creates logs on
 * the detail page, adds entries for the seeded item on the entry page, and reads them back from
 * the entry page, the console, the detail page or the activity wizard. The running flag sent at
 * creation decides whether an item's entries accumulate or only the newest is kept, and the second
 * test relies on that difference.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** User-defined logs of a catalog: made on the detail page, entries added for an item, listed for the item and for the catalog. */
class UserDefinedLogsTest
{
    /**
     * A running log on catalog 9831 gets two entries for one item, and every page that shows logs
     * is then checked to list them.
     */
    @Test
    void logWithEntriesIsListedForTheItemAndTheCatalog() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // For id 9831 the helper makes the item 98311, which is 9831 followed by the digit 1, with
        // the code L-1. That is why the entries below use entry_id 98311 and the pages are
        // expected to show L-1.
        catalog(9831, "Lamps");
        // udl_running_log true asks for a log that keeps every entry. The second test leaves this
        // parameter out and gets only the newest entry per item.
        String created = admin.post("/cynetra/user_defined_logs_detail.jsp", "doit", "save_new", "udl_name", "Price checks",
            "udl_container_id", "9831", "udl_container_type", "CATALOG", "udl_description", "Checked by hand", "udl_running_log", "true").body();
        assertTrue(created.contains("New user defined log added"), created);
        // The save response is only checked for its message, so the new log's id is read back from
        // the table by the log's name.
        String log = Browser.value("select udl_id from tctg_udl_user_defined_log where udl_name = 'Price checks'");
        // Both texts go to the same item of the same log. Because the log is running, both stay,
        // which the count of 2 further down depends on.
        for (String text : new String[] {"Price too high", "Price fixed"})
        {
            String added = admin.post("/cynetra/user_defined_logs_for_entry.jsp", "doit", "add", "udl_id", log, "udl_container_id", "9831",
                "udl_container_type", "CATALOG", "entry_id", "98311", "entry_type", "ITEM", "entry_log", text).body();
            assertTrue(added.contains("Log entry add success"), added);
        }
        // Without a doit the entry page only lists the logs and entries for the item. "Item: L-1"
        // shows that the page resolved the item id to its code.
        String forItem = admin.post("/cynetra/user_defined_logs_for_entry.jsp", "udl_container_id", "9831", "udl_container_type", "CATALOG",
            "entry_id", "98311", "entry_type", "ITEM").body();
        assertTrue(forItem.contains("Item: L-1") && forItem.contains("<b>Price checks</b>") && forItem.contains("Price too high")
            && forItem.contains("Price fixed"), forItem);

        // The console for the catalog container shows the log's name next to the catalog's name.
        String console = admin.post("/cynetra/user_defined_logs_console.jsp", "udl_container_id", "9831", "udl_container_type", "CATALOG").body();
        assertTrue(console.contains("Price checks") && console.contains("Lamps"), console);
        // opened from the menu (Reports), of no container: the console, not the error page
        console = admin.get("/cynetra/user_defined_logs_console.jsp").body();
        // A GET with no container parameters must still render the console with its empty message
        // rather than redirect to the error page.
        assertTrue(console.contains("No user defined logs in container") && !console.contains("/utils/error.jsp"), console);
        // Editing the log shows the name inside an input value, the description, and the entries
        // with their item code.
        String detail = admin.post("/cynetra/user_defined_logs_detail.jsp", "doit", "edit", "udl_id", log).body();
        assertTrue(detail.contains("value='Price checks'") && detail.contains("Checked by hand") && detail.contains("L-1")
            && detail.contains("Price fixed"), detail);
        // Two rows for this log and item confirm that the running log kept both entries.
        assertEquals("2", Browser.value("select count(*) from tctg_ule_user_log_entry where ule_udl_id = " + log + " and ule_entry_id = 98311"));

        // the catalog's activity between two dates: the log with its one item, then the item itself
        String today = new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date());
        // The date is formatted as MM-dd-yyyy, the form the wizard's date steps are given. The
        // first post binds the wizard to catalog 9831, step 1 sets the start date and step 2 sets
        // today as the end date.
        admin.post("/cynetra/cat_user_defined_logs.jsp", "catalog_id", "9831");
        admin.post("/cynetra/cat_user_defined_logs.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "01-01-2000");
        String activity = admin.post("/cynetra/cat_user_defined_logs.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", today).body();
        // (?s) lets .* cross line breaks. The pattern requires a cell holding the log's name
        // directly followed by a cell holding 1, the log's one item with activity.
        assertTrue(activity.matches("(?s).*<td[^>]*>Price checks</td><td[^>]*>1</td>.*"), activity);
        // sequence 4 with logId opens the list of items with activity for that log.
        String items = admin.post("/cynetra/cat_user_defined_logs.jsp", "sequence", "4", "logId", log).body();
        assertTrue(items.contains("Items with activity for Price checks") && items.contains("L-1"), items);
    }

    /**
     * A log created without the running flag replaces an item's earlier entry with the newest one,
     * and deleting the log removes its entries too.
     */
    @Test
    void aLogThatIsNotRunningKeepsOnlyTheNewestEntryOfAnItemAndDeletesWithItsEntries() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        catalog(9832, "Chairs");
        // No udl_running_log is posted, so this log is not running.
        admin.post("/cynetra/user_defined_logs_detail.jsp", "doit", "save_new", "udl_name", "Last check", "udl_container_id", "9832",
            "udl_container_type", "CATALOG");
        String log = Browser.value("select udl_id from tctg_udl_user_defined_log where udl_name = 'Last check'");
        // Two entries for item 98321. The listagg check joins all of the log's entries in ule_id
        // order, and "second" alone proves that the first entry was not kept.
        for (String text : new String[] {"first", "second"})
        {
            admin.post("/cynetra/user_defined_logs_for_entry.jsp", "doit", "add", "udl_id", log, "udl_container_id", "9832",
                "entry_id", "98321", "entry_type", "ITEM", "entry_log", text);
        }
        assertEquals("second", Browser.value("select listagg(ule_log, ',') within group (order by ule_id) from tctg_ule_user_log_entry"
            + " where ule_udl_id = " + log));
        // Only one entry row is left, so the single value read here is its id.
        String entry = Browser.value("select ule_id from tctg_ule_user_log_entry where ule_udl_id = " + log);
        // delete with a log_entry_id removes just that entry. The response carries
        // reload_table_form and no longer shows the entry's text in a cell.
        String withoutEntry = admin.post("/cynetra/user_defined_logs_detail.jsp", "doit", "delete", "udl_id", log, "log_entry_id", entry).body();
        assertTrue(withoutEntry.contains("reload_table_form") && !withoutEntry.contains(">second<"), withoutEntry);
        // The log gets an entry again so that deleting the log from the console can be checked to
        // remove its entries as well.
        admin.post("/cynetra/user_defined_logs_for_entry.jsp", "doit", "add", "udl_id", log, "udl_container_id", "9832",
            "entry_id", "98321", "entry_type", "ITEM", "entry_log", "third");
        String deleted = admin.post("/cynetra/user_defined_logs_console.jsp", "doit", "delete", "udl_id", log, "udl_container_id", "9832",
            "udl_container_type", "CATALOG").body();
        assertTrue(deleted.contains("Deleted user defined logs"), deleted);
        // No entry rows remain for the deleted log's id.
        assertEquals(0, Browser.query("select 1 from tctg_ule_user_log_entry where ule_udl_id = " + log).length);
    }

    /**
     * An item of a catalog assigned to a hierarchy is shown the logs of both containers.
     */
    @Test
    void logsOfACatalogWithAHierarchyAndOfTheHierarchyAreListedForItsItem() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        catalog(9833, "Desks");
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // The hierarchy row 98330 is inserted directly under the same company, and the catalog is
        // then pointed at it through ctg_ctr_id.
        Browser.update("insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type) values (98330, " + cmp
            + ", 'Rooms', 'CATEGORY_TREE')");
        Browser.update("update tctg_ctg_catalog set ctg_ctr_id = 98330 where ctg_id = 9833");
        // Each row holds a log name, its container id and its container type: one log on the
        // catalog and one on its hierarchy.
        String[][] logs = {{"Desk checks", "9833", "CATALOG"}, {"Room checks", "98330", "CATEGORY_TREE"}};
        for (String[] l : logs)
        {
            admin.post("/cynetra/user_defined_logs_detail.jsp", "doit", "save_new", "udl_name", l[0], "udl_container_id", l[1],
                "udl_container_type", l[2]);
        }
        // the item screen's button to its logs
        String screen = admin.get("/cynetra/item_data_entry.jsp?catalog_id=9833&item_id=98331").body();
        // The item screen must embed exactly this hidden form, which posts doit edit with the
        // catalog as container and the item as entry.
        assertTrue(screen.contains("<form name='user_defined_logs_form' action=\"/cynetra/user_defined_logs_for_entry.jsp\"><input type=hidden name=doit"
            + " value='edit'><input type=hidden name=udl_container_id value='9833'><input type=hidden name=udl_container_type value='CATALOG'>"
            + "<input type=hidden name=entry_type value='ITEM'><input type=hidden name=entry_id value='98331'></form>"), screen);
        // Listing the item's logs with doit edit must show both the catalog's log and the
        // hierarchy's log.
        String forItem = admin.post("/cynetra/user_defined_logs_for_entry.jsp", "doit", "edit", "udl_container_id", "9833",
            "udl_container_type", "CATALOG", "entry_type", "ITEM", "entry_id", "98331").body();
        assertTrue(forItem.contains("Item: L-1") && forItem.contains("<b>Desk checks</b>") && forItem.contains("<b>Room checks</b>"), forItem);
    }

    /** A catalog of the id on its own spec (id and node ids from the catalog's), with the item (id * 10 + 1) L-1. */
    private static void catalog(int id, String name) throws Exception
    {
        // The company id and its "Default" object group are looked up first, because the spec,
        // nodes, catalog and item rows all reference them.
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        // Ids are built by string concatenation. For id 9831 the spec is 9831, the root node is
        // 98311, the code node is 98312 (also the spec's PRIMARY_KEY and the catalog's node
        // column), and the item is 98311 with code L-1.
        String[] rows = {
            "insert into tctg_spc_specification values (" + id + ", " + cmp + ", '" + name + "Spec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + id + ", 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + id + ", 'PRIMARY_KEY', '" + id + "2', 1, 999999999)",
            "insert into tctg_nod_node values (" + id + "1, " + id + ", " + cmp + ", '" + name + "Spec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (" + id + "2, " + id + ", " + cmp + ", '" + name + "Spec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + id + "2, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (" + id + ", " + id + "1, " + id + "2, 0, 1, 999999999)",
            "insert into tctg_ctg_catalog values (" + id + ", " + cmp + ", '" + name + "', 'CATALOG', " + id + ", -1, " + obg + ", " + id + "2, null,"
                + " 1, 999999999)",
            "insert into tctg_itm_item values (" + id + "1, " + cmp + ", " + id + ", 'L-1', 1, 999999999)"};
        // The inserts run one by one in array order: spec, spec attributes, nodes, node attribute,
        // hierarchy, catalog, item.
        for (String row : rows)
        {
            Browser.update(row);
        }
    }
}
