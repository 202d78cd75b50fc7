package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** User-defined logs of a catalog: made on the detail page, entries added for an item, listed for the item and for the catalog. */
class UserDefinedLogsTest
{
    @Test
    void logWithEntriesIsListedForTheItemAndTheCatalog() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        catalog(9831, "Lamps");
        String created = admin.post("/cynetra/user_defined_logs_detail.jsp", "doit", "save_new", "udl_name", "Price checks",
            "udl_container_id", "9831", "udl_container_type", "CATALOG", "udl_description", "Checked by hand", "udl_running_log", "true").body();
        assertTrue(created.contains("New user defined log added"), created);
        String log = Browser.value("select udl_id from tctg_udl_user_defined_log where udl_name = 'Price checks'");
        for (String text : new String[] {"Price too high", "Price fixed"})
        {
            String added = admin.post("/cynetra/user_defined_logs_for_entry.jsp", "doit", "add", "udl_id", log, "udl_container_id", "9831",
                "udl_container_type", "CATALOG", "entry_id", "98311", "entry_type", "ITEM", "entry_log", text).body();
            assertTrue(added.contains("Log entry add success"), added);
        }
        String forItem = admin.post("/cynetra/user_defined_logs_for_entry.jsp", "udl_container_id", "9831", "udl_container_type", "CATALOG",
            "entry_id", "98311", "entry_type", "ITEM").body();
        assertTrue(forItem.contains("Item: L-1") && forItem.contains("<b>Price checks</b>") && forItem.contains("Price too high")
            && forItem.contains("Price fixed"), forItem);

        String console = admin.post("/cynetra/user_defined_logs_console.jsp", "udl_container_id", "9831", "udl_container_type", "CATALOG").body();
        assertTrue(console.contains("Price checks") && console.contains("Lamps"), console);
        String detail = admin.post("/cynetra/user_defined_logs_detail.jsp", "doit", "edit", "udl_id", log).body();
        assertTrue(detail.contains("value='Price checks'") && detail.contains("Checked by hand") && detail.contains("L-1")
            && detail.contains("Price fixed"), detail);
        assertEquals("2", Browser.value("select count(*) from tctg_ule_user_log_entry where ule_udl_id = " + log + " and ule_entry_id = 98311"));
    }

    @Test
    void aLogThatIsNotRunningKeepsOnlyTheNewestEntryOfAnItemAndDeletesWithItsEntries() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        catalog(9832, "Chairs");
        admin.post("/cynetra/user_defined_logs_detail.jsp", "doit", "save_new", "udl_name", "Last check", "udl_container_id", "9832",
            "udl_container_type", "CATALOG");
        String log = Browser.value("select udl_id from tctg_udl_user_defined_log where udl_name = 'Last check'");
        for (String text : new String[] {"first", "second"})
        {
            admin.post("/cynetra/user_defined_logs_for_entry.jsp", "doit", "add", "udl_id", log, "udl_container_id", "9832",
                "entry_id", "98321", "entry_type", "ITEM", "entry_log", text);
        }
        assertEquals("second", Browser.value("select listagg(ule_log, ',') within group (order by ule_id) from tctg_ule_user_log_entry"
            + " where ule_udl_id = " + log));
        String deleted = admin.post("/cynetra/user_defined_logs_console.jsp", "doit", "delete", "udl_id", log, "udl_container_id", "9832",
            "udl_container_type", "CATALOG").body();
        assertTrue(deleted.contains("Deleted user defined logs"), deleted);
        assertEquals(0, Browser.query("select 1 from tctg_ule_user_log_entry where ule_udl_id = " + log).length);
    }

    /** A catalog of the id on its own spec (id and node ids from the catalog's), with the item (id * 10 + 1) L-1. */
    private static void catalog(int id, String name) throws Exception
    {
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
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
        for (String row : rows)
        {
            Browser.update(row);
        }
    }
}
