/*
 * Tests the rows popup of a lookup table. A spec with Code and Label is made through
 * LookupTablesTest.newSpec, and a table named Sizes is created on it with the three steps of
 * lkp_add. Then a row is added, refused a second time under the same key, changed and deleted, and
 * each result is checked on the page and in the item tables.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** The rows popup of a lookup table: rows added, changed and deleted, a key that is taken refused. */
class LookupTablePopupTest
{
    @Test
    void rowsAreAddedChangedAndDeletedInThePopup() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // Code is the string primary key of the spec; Label is the second attribute.
        LookupTablesTest.newSpec(admin, "LKP_SPEC", "LkpSizes");
        String specId = Browser.value("select spc_id from tctg_spc_specification where spc_name = 'LkpSizes'");
        // The lkp_add steps are posted in order: type, spec, name.
        admin.post("/cynetra/lkp_add.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "LOOKUP_TABLE");
        admin.post("/cynetra/lkp_add.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", specId);
        admin.post("/cynetra/lkp_add.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", "Sizes");
        String id = Browser.value("select lkp_id from tctg_lkp_lookup_table where lkp_name = 'Sizes'");
        // The popup names its inputs lkp_new_ or lkp_val_ followed by a node id, so both ids are
        // looked up.
        String code = Browser.value("select nod_id from tctg_nod_node where nod_name = 'LkpSizes/Code' and nod_next_version_id = 999999999");
        String label = Browser.value("select nod_id from tctg_nod_node where nod_name = 'LkpSizes/Label' and nod_next_version_id = 999999999");

        // The page must confirm the row, hold a returnToParent call with its key and list the
        // label in a cell.
        String page = admin.post("/cynetra/lkp_table_popup.jsp", "lkp_table_id", id, "lkp_doit", "add_row", "lkp_new_" + code, "S",
            "lkp_new_" + label, "Small").body();
        assertTrue(page.contains("Row added: S") && page.contains("returnToParent('S')") && page.contains("<td>Small</td>"), page);
        // A second row with the key S must be refused even with another label.
        page = admin.post("/cynetra/lkp_table_popup.jsp", "lkp_table_id", id, "lkp_doit", "add_row", "lkp_new_" + code, "S",
            "lkp_new_" + label, "Short").body();
        assertTrue(page.contains("The lookup table has a row of the key S"), page);
        // Rows are stored as items whose catalog id is the table id; the refusal leaves one
        // current row.
        String row = Browser.value("select itm_id from tctg_itm_item where itm_catalog_id = " + id + " and itm_next_version_id = 999999999");
        assertEquals("Small", Browser.value("select ita_value from tctg_ita_item_attributes where ita_item_id = " + row
            + " and ita_node_id = " + label + " and ita_next_version_id = 999999999"));

        // save_row names the row by its item id and posts the values under lkp_val_ names.
        page = admin.post("/cynetra/lkp_table_popup.jsp", "lkp_table_id", id, "lkp_doit", "save_row", "lkp_row", row, "lkp_val_" + code, "S",
            "lkp_val_" + label, "Slim").body();
        assertTrue(page.contains("Row saved: S") && page.contains("<td>Slim</td>"), page);
        assertEquals("Slim", Browser.value("select ita_value from tctg_ita_item_attributes where ita_item_id = " + row
            + " and ita_node_id = " + label + " and ita_next_version_id = 999999999"));

        // After the delete the page no longer offers the key S to the parent.
        page = admin.post("/cynetra/lkp_table_popup.jsp", "lkp_table_id", id, "lkp_doit", "delete_row", "lkp_row", row).body();
        assertTrue(page.contains("Row deleted: S") && !page.contains("returnToParent('S')"), page);
        assertNull(Browser.value("select itm_id from tctg_itm_item where itm_id = " + row + " and itm_next_version_id = 999999999"));
    }
}
