/*
 * Inserts a catalog, two attribute groups and a view whose ITEM_EDIT section holds both groups,
 * then uses ctg_tab_view.jsp as the administrator to open the new-tab form, save two tabs, move
 * one down and delete it. Each request posts the same view keys plus its own action, joined by
 * with(). Each step is checked both on the returned page and in tctg_etp_entry_tabbed_pane and
 * tctg_tpa_tabbed_pane_attr. The steps depend on their order: the move and the delete act on the
 * tab id read back after both saves.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import common.appsvr.Browser;

/** The tabs of a catalog view's item edit: made of the view's attribute collections, saved, reordered and deleted in ctg_tab_view. */
class CatalogTabsTest
{
    @Test
    void tabsOfCollectionsAreSavedReorderedAndDeleted() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        // The fixed ids tie these rows together: the view row points at catalog 9841, and the two
        // view-group rows attach groups 9841 and 9842 to view 9841.
        String[] rows = {
            "insert into tctg_ctg_catalog (ctg_id, ctg_company_id, ctg_name, ctg_type, ctg_spec_id, ctg_ctr_id, ctg_object_group_id,"
                + " ctg_version_id, ctg_next_version_id) values (9841, " + cmp + ", 'TabShop', 'CATALOG', -1, -1, " + obg + ", 1, 999999999)",
            "insert into tctg_agr_attr_group values (9841, " + cmp + ", 'TabPrices', null, 'GENERAL')",
            "insert into tctg_agr_attr_group values (9842, " + cmp + ", 'TabSizes', null, 'GENERAL')",
            "insert into tsec_cvi_ctg_view values (9841, " + cmp + ", 9841, 'CTG', 'TabView')",
            "insert into tsec_cva_ctg_view_attr_group values (" + cmp + ", 9841, 'ITEM_EDIT', 9841, 'E')",
            "insert into tsec_cva_ctg_view_attr_group values (" + cmp + ", 9841, 'ITEM_EDIT', 9842, 'V')"};
        for (String row : rows)
        {
            Browser.update(row);
        }
        // Name/value pairs naming the container and the view; sub view 0 here is the same one
        // tabs() filters on.
        String[] view = {"container_type", "CATALOG", "container_id", "9841", "ctg_view_id", "9841", "ctg_sub_view_id", "0"};
        String form = admin.post("/administration/ctg_tab_view.jsp", with(view, "doit", "new")).body();
        assertTrue(form.contains("submit_tab_form") && form.contains(">TabPrices</option>") && form.contains(">TabSizes</option>"), form);

        // tab_id -1 makes a new tab; the groups are listed 9842 before 9841, so the check below
        // can tell the posted order from id order.
        String saved = admin.post("/administration/ctg_tab_view.jsp", with(view, "doit", "save", "tab_id", "-1", "tab_name", "Main",
            "selected_attribs", "9842,9841")).body();
        assertTrue(saved.contains("Tab save success") && saved.contains(">Main</a>"), saved);
        admin.post("/administration/ctg_tab_view.jsp", with(view, "doit", "save", "tab_id", "-1", "tab_name", "Extra", "selected_attribs", "9841"));
        String main = Browser.value("select etp_tab_id from tctg_etp_entry_tabbed_pane where etp_view_id = 9841 and etp_tab_name = 'Main'");
        // tpa_seq follows the posted order, so the list reads 9842,9841 rather than in id order.
        assertEquals("9842,9841", Browser.value("select listagg(tpa_attr_group_id, ',') within group (order by tpa_seq)"
            + " from tctg_tpa_tabbed_pane_attr where tpa_tab_id = " + main));

        // Main was saved before Extra, so moving it down puts it behind Extra, both in the
        // rendered links and in etp_seq.
        String moved = admin.post("/administration/ctg_tab_view.jsp", with(view, "doit", "down", "tab_id", main)).body();
        assertTrue(moved.contains("Tab reorder success") && moved.indexOf(">Extra</a>") < moved.indexOf(">Main</a>"), moved);
        assertEquals("Extra,Main", tabs());
        String deleted = admin.post("/administration/ctg_tab_view.jsp", with(view, "doit", "delete", "tab_id", main)).body();
        assertTrue(deleted.contains("Tab del success"), deleted);
        assertEquals("Extra", tabs());
        // Deleting a tab also removes its group rows, so none remain for its id.
        assertEquals(0, Browser.query("select 1 from tctg_tpa_tabbed_pane_attr where tpa_tab_id = " + main).length);
    }

    /**
     * Tab names of view 9841, sub view 0, joined by commas in etp_seq order, such as Extra,Main
     * after the move.
     */
    private static String tabs() throws Exception
    {
        return Browser.value("select listagg(etp_tab_name, ',') within group (order by etp_seq) from tctg_etp_entry_tabbed_pane"
            + " where etp_view_id = 9841 and etp_sub_view_id = 0");
    }

    /**
     * Returns a new array with view first and more after it, so 8 view entries plus 2 give 10, and
     * view itself stays unchanged for the next request.
     */
    private static String[] with(String[] view, String... more)
    {
        String[] all = new String[view.length + more.length];
        System.arraycopy(view, 0, all, 0, view.length);
        System.arraycopy(more, 0, all, view.length, more.length);
        return all;
    }
}
