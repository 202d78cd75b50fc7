package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** The item and category data entry screens, opened as the explorer's menus and the item list open them, save through the renderer. */
class DataEntryScreensTest
{
    private static final String RENDERER = "/dalvania/renderer.jsp";

    /** A category added on category_data_entry; two items added into it on item_data_entry, one changed, an empty required value refused. */
    @Test
    void categoryAndItemsAreAddedAndChanged() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String[] ids = ItemsAndCategoriesTest.catalog(b, "DesBoots");
        String ctgId = ids[0], ctrId = ids[1];
        String root = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + ctrId + " and cat_parent_id is null");

        // the explorer's "Add category" of the root
        String page = b.get("/cynetra/category_data_entry.jsp?ctr_id=" + ctrId + "&add_parent_id=" + root
            + "&cat_add_type=ad&version_id=999999999&doit=new_category&quantity=1").body();
        String widget = widget(page, "content/CategoryDataEntryScreen");
        page = b.post(RENDERER, "type", "content/CategoryDataEntryScreen", "name", widget, "doit", "submit_add_category",
            "cat_new_name", "Spring", "ita_91012", "SP", "ita_91013", "", "ita_91014", "").body();
        assertTrue(page.contains("Category saved"), page);
        String spring = Browser.value("select cat_id from tctg_cat_category where cat_parent_id = " + root + " and cat_name = 'Spring'");

        // in a fresh session, the hierarchy console's data entry (no parent given) adds a category under the root
        Browser other = new Browser();
        other.loginAdmin();
        page = other.post("/cynetra/category_data_entry.jsp", "doit", "search_category_tree", "ctr_id", ctrId).body();
        page = other.post(RENDERER, "type", "content/CategoryDataEntryScreen", "name", widget(page, "content/CategoryDataEntryScreen"),
            "doit", "submit_add_category", "cat_new_name", "Summer", "ita_91012", "SU", "ita_91013", "", "ita_91014", "").body();
        assertTrue(page.contains("Category saved"), page);
        assertEquals(root, Browser.value("select cat_parent_id from tctg_cat_category where cat_ctr_id = " + ctrId + " and cat_name = 'Summer'"));

        // the explorer's "Add item" of Spring, then the screen's "Add another item in category"
        page = b.get("/cynetra/item_data_entry.jsp?doit=add_item&category_id=" + spring + "&catalog_id=" + ctgId + "&category_tree_id="
            + ctrId + "&quantity=1").body();
        widget = widget(page, "content/ItemDataEntryScreen");
        page = b.post(RENDERER, "type", "content/ItemDataEntryScreen", "name", widget, "doit", "submit_add_item", "ita_91012", "D-1",
            "ita_91013", "Dark boot", "ita_91014", "40").body();
        assertTrue(page.contains("Saved successfully") && page.contains("DesBoots : D-1"), page);
        b.get(page.replaceAll("(?s).*<a href='([^']*doit=add_item)'>.*", "$1"));
        page = b.post(RENDERER, "type", "content/ItemDataEntryScreen", "name", widget, "doit", "submit_add_item", "ita_91012", "D-2",
            "ita_91013", "Dune boot", "ita_91014", "41").body();
        assertTrue(page.contains("DesBoots : D-2"), page);
        assertEquals("D-1,D-2", Browser.value("select listagg(itm_primary_key, ',') within group (order by itm_primary_key)"
            + " from tctg_itm_item, tctg_icm_item_category_map where icm_item_id = itm_id and icm_category_id = " + spring
            + " and itm_next_version_id = 999999999 and icm_next_version_id = 999999999"));

        // an item link of the item list opens D-1, which is changed; its code left empty is refused
        b.get("/cynetra/catalogExplorerServer.jsp?ctgExplorerId=x&ctgId=" + ctgId + "&ctrId=" + ctrId);
        page = b.post("/cynetra/cat_item_list.jsp", "doit", "get_items", "ctg_id", ctgId, "ctr_id", ctrId, "version_id", "999999999",
            "selected_category", spring).body();
        String[] link = page.replaceAll("(?s).*submit_edit_view_item_form\\('modify_item', (\\d+), (\\d+)\\); return false;\">D-1<.*", "$1 $2")
            .split(" ");
        String d1 = link[0];
        page = b.post("/cynetra/item_data_entry.jsp", "doit", "modify_item", "item_id", d1, "version_id", link[1], "catalog_id", ctgId,
            "category_tree_id", ctrId).body();
        widget = widget(page, "content/ItemDataEntryScreen");
        assertTrue(page.contains("value=\"Dark boot\""), page);
        page = b.post(RENDERER, "type", "content/ItemDataEntryScreen", "name", widget, "doit", "submit_item_changes", "ita_91012", "D-1",
            "ita_91013", "Dark boot, lined", "ita_91014", "42").body();
        assertTrue(page.contains("Saved successfully"), page);
        page = b.post(RENDERER, "type", "content/ItemDataEntryScreen", "name", widget, "doit", "submit_item_changes", "ita_91012", "",
            "ita_91013", "Nameless", "ita_91014", "42").body();
        assertTrue(page.contains("EntSpec/code: a value is required"), page);
        assertEquals("D-1|Dark boot, lined", Browser.value("select itm_primary_key || '|' || ita_value from tctg_itm_item,"
            + " tctg_ita_item_attributes where itm_id = " + d1 + " and itm_next_version_id = 999999999 and ita_item_id = itm_id"
            + " and ita_node_id = 91013 and ita_next_version_id = 999999999"));
    }

    /** The widget name that the screen's form posts to the renderer. */
    private static String widget(String page, String type)
    {
        assertTrue(page.contains("name=type value=\"" + type + "\""), page);
        return page.replaceAll("(?s).*<input type=hidden name=name value=\"([^\"]*)\">.*", "$1");
    }
}
