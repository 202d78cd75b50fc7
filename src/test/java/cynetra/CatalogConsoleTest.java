/*
 * Checks that the catalog console's New form posts to the catalog wizard. It then builds a catalog
 * DvBoots with one item and a view DvBuyers whose collection DvLabels holds only the attribute
 * ita_91013, and sets that view as the default from the console. The item edit and data entry
 * pages must then show ita_91013 and hide the item's other fields. Choosing System default removes
 * the stored default, and data entry shows ita_91014 again.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** The catalog console: New opens the catalog wizard; a view chosen in a catalog's drop-down is the default view of the item screens. */
class CatalogConsoleTest
{
    @Test
    void newOpensTheWizardAndTheChosenDefaultViewIsUsedByTheItemScreens() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String console = b.post("/cynetra/ctg_console.jsp").body();
        assertTrue(console.contains("name=newcatalog_webaction_form action=\"/cynetra/cat_create.jsp\""), console);
        // ids[0] is the catalog; ids[1] and ids[2] are posted below as ctr_id and
        // selected_category.
        String[] ids = ItemsAndCategoriesTest.catalog(b, "DvBoots");
        String wizard = b.post("/cynetra/cat_create.jsp", "doit", "new").body();
        // The wizard opens at step 0 with EntSpec preselected.
        assertTrue(wizard.contains("name=sbm_step value='0'") && wizard.contains("<option value='9101' selected>EntSpec</option>"), wizard);
        String ctgId = ids[0];
        // add_item opens the form for the new item -1; submit_add_item then saves it with the
        // three ita_ values.
        b.post("/cynetra/cat_add_mod_item.jsp", "doit", "add_item", "catalog_id", ctgId, "ctr_id", ids[1], "selected_category", ids[2], "item_id", "-1");
        b.post("/cynetra/cat_add_mod_item.jsp", "doit", "submit_add_item", "catalog_id", ctgId, "ctr_id", ids[1], "selected_category", ids[2],
            "item_id", "-1", "ita_91012", "DV-1", "ita_91013", "Dv label", "ita_91014", "7");
        String itemId = Browser.value("select itm_id from tctg_itm_item where itm_catalog_id = " + ctgId + " and itm_primary_key = 'DV-1'");

        // a view of the catalog showing the collection of the label only
        b.post("/pelbedex/attribute_group.jsp", "doit", "save", "grp_id", "-1", "grp_name", "DvLabels", "grp_desc", "", "grp_type", "GENERAL");
        String group = Browser.value("select agr_attr_group_id from agr where agr_attr_group_name = 'DvLabels'");
        // The static selection puts node 91013 of spec 9101 into DvLabels, so the view built on it
        // shows that one attribute.
        b.post("/cynetra/attributeGroupServer.jsp", "doit", "ADD", "attr_group_id", group, "spec_start", "0", "spec_max_res", "10", "node_start", "0",
            "node_max_res", "10", "attribute_selection", "<attributeSelection type='static'><spec id='9101'><node id='91013'/></spec></attributeSelection>");
        b.post("/administration/ctg_view.jsp", "doit", "edit_view", "catalog_id", ctgId, "catalogname", "DvBoots", "viewname", "DvBuyers",
            "viewid", "-1", "sequence", "3");
        // The view gives the item edit screen the DvLabels collection with permission E; the
        // earlier edit_view post opens the view before this save.
        b.post("/administration/ctg_view.jsp", "doit", "ctg_view_save", "catalog_id", ctgId, "catalogname", "DvBoots", "viewname", "DvBuyers",
            "viewid", "-1", "sequence", "3", "ITEM_EDIT_attribs", group, "ITEM_EDIT_permissions", "E");
        String viewId = Browser.value("select cvi_view_id from tsec_cvi_ctg_view where cvi_view_name = 'DvBuyers' and cvi_object_id = " + ctgId);

        console = b.post("/cynetra/ctg_console.jsp").body();
        // Each catalog has its own select named after its id, which calls view_sel on change and
        // must list DvBuyers.
        assertTrue(console.contains("<select name=select_view_" + ctgId + " onchange='view_sel(\"" + ctgId + "\"")
            && console.contains("<option value='" + viewId + "'>DvBuyers</option>"), console);
        String chosen = b.post("/cynetra/ctg_console.jsp", "doit", "def_view", "catalogname", "", "container_type", "", "catalog_id", ctgId,
            "viewname", "DvBuyers", "viewid", viewId).body();
        // After def_view, the console must report success and show DvBuyers as selected.
        assertTrue(chosen.contains("Default view set successfully") && chosen.contains("<option value='" + viewId + "' selected>DvBuyers"), chosen);

        // With DvBuyers as default, the item form has the label field but not ita_91012.
        String form = b.post("/cynetra/cat_add_mod_item.jsp", "doit", "modify_item", "catalog_id", ctgId, "item_id", itemId).body();
        assertTrue(form.contains("name=\"ita_91013\"") && !form.contains("name=\"ita_91012\""), form);
        String entry = b.get("/cynetra/item_data_entry.jsp?catalog_id=" + ctgId + "&item_id=" + itemId).body();
        assertTrue(entry.contains("name=\"ita_91013\"") && !entry.contains("name=\"ita_91014\""), entry);

        // viewid -1, named System default, drops the catalog's chosen view.
        b.post("/cynetra/ctg_console.jsp", "doit", "def_view", "catalog_id", ctgId, "viewname", "System default", "viewid", "-1");
        // A null value here means no default view row is left for the catalog.
        assertEquals(null, Browser.value("select 1 from tsec_cdu_default_view_user where cdu_object_id = " + ctgId));
        entry = b.get("/cynetra/item_data_entry.jsp?catalog_id=" + ctgId + "&item_id=" + itemId).body();
        // Without a default view, data entry shows ita_91014 again next to ita_91013.
        assertTrue(entry.contains("name=\"ita_91013\"") && entry.contains("name=\"ita_91014\""), entry);
    }
}
