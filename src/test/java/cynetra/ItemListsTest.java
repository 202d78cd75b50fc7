/*
 * Tests the item list, catalog explorer, bulk edit, category picker and hierarchy browser against
 * one catalog that is inserted straight into the database once, before all tests. The setup writes
 * spec ListSpec with string code and color nodes and an integer size node. It also writes
 * hierarchy Footwear, whose root 9500 holds Shoes, which holds Boots, and catalog Shop, whose
 * items 95001 and 95002 (S-1, S-2, both red) sit in Shoes. Each test drives the pages as the admin
 * or as a user with narrow rights, then checks the returned HTML, JavaScript or XML and the stored
 * rows. The tests share these rows and change some of them.
 */
package cynetra;

import static common.appsvr.Browser.query;
import static common.appsvr.Browser.update;
import static common.appsvr.Browser.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Item lists and hierarchy trees: a catalog's two items in a category of its hierarchy, listed in
 * the item list and the catalog explorer, bulk edited, and the hierarchy shown by the browser and
 * the category picker.
 */
class ItemListsTest
{
    /**
     * The catalog and its hierarchy share the id 9501, in different tables.
     */
    private static final String CTG = "9501";
    private static final String CTR = "9501";
    /**
     * 95011 is also the id of ListSpec's root node in the setup, but this constant is always used
     * as the Shoes category.
     */
    private static final String SHOES = "95011";
    private static final String BOOTS = "95012";
    /**
     * CODE has the same value as BOOTS, but it names the spec's code node, not a category.
     */
    private static final String CODE = "95012";
    private static final String COLOR = "95013";
    private static final String SIZE = "95014";

    /**
     * Runs once for the class, so it must be static under JUnit's default per-method lifecycle.
     */
    @BeforeAll
    static void catalog() throws Exception
    {
        // The company and its Default object group are looked up, not inserted, so they must
        // already exist for acme.
        String cmp = value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        // spec ListSpec (code, color), a hierarchy Footwear (Shoes > Boots) and the catalog Shop with items S-1, S-2 in Shoes
        String[] sqls = {
            "insert into tctg_spc_specification values (9501, " + cmp + ", 'ListSpec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9501, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9501, 'PRIMARY_KEY', '" + CODE + "', 1, 999999999)",
            "insert into tctg_nod_node values (95011, 9501, " + cmp + ", 'ListSpec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (" + CODE + ", 9501, " + cmp + ", 'ListSpec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (" + COLOR + ", 9501, " + cmp + ", 'ListSpec/color', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + CODE + ", 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + COLOR + ", 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_nod_node values (" + SIZE + ", 9501, " + cmp + ", 'ListSpec/size', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + SIZE + ", 'TYPE', 'INTEGER', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9501, 95011, " + SIZE + ", 2, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9501, 95011, " + CODE + ", 0, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9501, 95011, " + COLOR + ", 1, 1, 999999999)",
            "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id) values (" + CTR + ", "
                + cmp + ", 'Footwear', 'CATEGORY_TREE', " + obg + ")",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (9500, " + cmp + ", " + CTR
                + ", null, 'Footwear')",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (" + SHOES + ", " + cmp
                + ", " + CTR + ", 9500, 'Shoes')",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (" + BOOTS + ", " + cmp
                + ", " + CTR + ", " + SHOES + ", 'Boots')",
            "insert into tctg_ctg_catalog values (" + CTG + ", " + cmp + ", 'Shop', 'CATALOG', 9501, " + CTR + ", " + obg + ", " + CODE
                + ", null, 1, 999999999)"};
        // The statements run in array order: the spec, its nodes and node hierarchy first, then
        // the category tree and its three categories, and the catalog last.
        for (String sql : sqls)
        {
            update(sql);
        }
        // The id is built by string concatenation, so i = 1 gives "95001" and i = 2 gives "95002".
        // Each item gets code and color rows and a Shoes mapping but no size row, which the last
        // test relies on.
        for (int i = 1; i <= 2; i++)
        {
            String id = "9500" + i;
            update("insert into tctg_itm_item values (" + id + ", " + cmp + ", " + CTG + ", 'S-" + i + "', 1, 999999999)");
            update("insert into tctg_ita_item_attributes values (" + cmp + ", " + CTG + ", " + id + ", " + CODE + ", 'S-" + i + "', 1, 999999999)");
            update("insert into tctg_ita_item_attributes values (" + cmp + ", " + CTG + ", " + id + ", " + COLOR + ", 'red', 1, 999999999)");
            update("insert into tctg_icm_item_category_map values (" + cmp + ", " + CTG + ", " + id + ", " + CTR + ", " + SHOES
                + ", 1, 999999999)");
        }
    }

    @Test
    void bothItemsAreListedAndInTheCatalogExplorerTree() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String explorer = "/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=1&ctgId=" + CTG + "&ctrId=" + CTR;
        // a new explorer asks by the catalog's name
        String tree = admin.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=1&ctgId=-1&ctgName=Shop&ctrId=-1"
            + "&doit=DISPLAY_TREE").body();
        // With ctgId and ctrId of -1, the catalog is found by the name Shop. The page writes the
        // resolved ids into the explorer's variables.
        assertTrue(tree.contains("ctgExplorer.ctgId = " + CTG + ";") && tree.contains("ctgExplorer.ctrId = " + CTR + ";"), tree);
        assertTrue(tree.contains("treeModel.addCategory(0, 9500, \"Footwear\""), tree);
        // Browsing the root lists Shoes with a count of 2, matching the two items mapped to it,
        // and true for the child category Boots.
        String root = admin.get(explorer + "&doit=BROWSE_CATEGORY&catId=9500").body();
        assertTrue(root.contains("treeModel.addCategory(9500, " + SHOES + ", \"Shoes\", \"Shoes\", \"Shoes\", 2, true)"), root);
        // Browsing Shoes lists each of the two items under the category id.
        String shoes = admin.get(explorer + "&doit=BROWSE_CATEGORY&catId=" + SHOES).body();
        assertTrue(shoes.contains("treeModel.addItem(" + SHOES + ", 95001, \"S-1\"") && shoes.contains("treeModel.addItem(" + SHOES
            + ", 95002, \"S-2\""), shoes);
        // the explorer's "list items" of Shoes
        String list = admin.post("/cynetra/cat_item_list.jsp", "doit", "get_items", "ctg_id", CTG, "ctr_id", CTR, "version_id", "999999999",
            "selected_category", SHOES).body();
        // Both items fit on the first page of the list. Each checkbox's value is an item id.
        assertTrue(list.contains("(Items 1-2 of 2)") && list.contains("<input type=checkbox name=itm_chkbox value=95001>")
            && list.contains(">S-1</a>") && list.contains(">S-2</a>"), list);
        // The checkbox popup and the plain list popup must both list the two items of Shoes.
        String popup = admin.post("/cynetra/cat_item_list_popup.jsp", "ctg_id", CTG, "ctr_id", CTR, "selected_category", SHOES).body();
        assertTrue(popup.contains("itm_chkbox value=95001>") && popup.contains("itm_chkbox value=95002>"), popup);
        String view = admin.post("/cynetra/item_list_popup.jsp", "ctg_id", CTG, "ctr_id", CTR, "cat_id", SHOES).body();
        assertTrue(view.contains("2 items in category") && view.contains("S-1") && view.contains("S-2"), view);
    }

    @Test
    void bulkEditStoresTheNewValuesOfBothItems() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // Displaying the tree first puts this catalog and hierarchy in the admin's explorer before
        // the bulk edit posts.
        admin.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=1&doit=DISPLAY_TREE&ctgId=" + CTG + "&ctrId=" + CTR);
        // Rows are numbered from 1 in the order of pipe_delim_item_ids, so row 1 is 95001 and row
        // 2 is 95002, in fields named ita_<row>_<node>.
        String form = admin.post("/cynetra/cat_bulk_edit.jsp", "doit", "bulk_edit", "catalog_id", CTG, "category_tree_id", CTR,
            "selected_category", SHOES, "pipe_delim_item_ids", "95001|95002").body();
        assertTrue(form.contains("name=ita_1_" + COLOR + " value=\"red\"") && form.contains("name=ita_2_" + CODE + " value=\"S-2\""), form);
        // Only the two color fields are posted; the code fields are left out of the submit.
        String saved = admin.post("/cynetra/cat_bulk_edit.jsp", "doit", "bulk_edit_submit", "catalog_id", CTG, "category_tree_id", CTR,
            "selected_category", SHOES, "pipe_delim_item_ids", "95001|95002", "ita_1_" + COLOR, "blue", "ita_2_" + COLOR, "green").body();
        // The response redraws the form with the new values.
        assertTrue(saved.contains("value=\"blue\"") && saved.contains("value=\"green\""), saved);
        // Only the row whose next version id is 999999999 is read, so the assertion sees the value
        // stored by this submit.
        assertEquals("blue", value("select ita_value from tctg_ita_item_attributes where ita_item_id = 95001 and ita_node_id = " + COLOR
            + " and ita_next_version_id = 999999999"));
        assertEquals("green", value("select ita_value from tctg_ita_item_attributes where ita_item_id = 95002 and ita_node_id = " + COLOR
            + " and ita_next_version_id = 999999999"));
        // one current row per item, still in its category
        assertEquals("2", value("select count(*) from tctg_itm_item where itm_catalog_id = " + CTG + " and itm_next_version_id = 999999999"));
        // The mapping count confirms that the bulk edit left both items in Shoes without adding or
        // ending a mapping.
        assertEquals("2", value("select count(*) from tctg_icm_item_category_map where icm_category_id = " + SHOES
            + " and icm_next_version_id = 999999999"));
    }

    @Test
    void deleteOfTheListIsRefusedToARoleWithoutTheItemList() throws Exception
    {
        String cmp = value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // This item gets no attributes and no category mapping; the delete below names it directly
        // by id.
        update("insert into tctg_itm_item values (93401, " + cmp + ", " + CTG + ", 'S-934', 1, 999999999)");
        // The role can view the left pane and the explorer server and holds Catalog__delete_items.
        // It has no right on the item list page.
        Browser.addUser(93401, "usr_934_no_list", "PAGE_OBJ_CTG_LEFT_NAV_PANE__view", "PAGE_OBJ_CATALOG_EXPLORER_SERVER__view", "Catalog__list",
            "Catalog__view_items", "Catalog__summary_items", "Catalog__delete_items");
        Browser b = new Browser();
        b.login("usr_934_no_list", "secret", "acme");
        b.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&doit=DISPLAY_TREE&ctgExplorerId=1&ctgId=" + CTG + "&ctrId=" + CTR);
        // the list's action form with the item checked and its Delete chosen
        String page = b.post("/cynetra/cat_item_list.jsp", "doit", "get_items", "ctg_id", CTG, "ctr_id", CTR, "version_id", "999999999",
            "selected_category", SHOES, "category_tree_id_for_bean", CTR, "action_doit", "rm_items", "pipe_delim_item_ids", "93401",
            "catalog_id", CTG, "category_tree_id", CTR, "category_id_list", "").body();
        // Even though the role holds the delete right, the list page refuses the whole post.
        assertTrue(page.contains("You do not have privilege to access this page."), page);
        // The item's row still exists, showing that the refused page ran no delete.
        assertEquals("1", value("select count(*) from tctg_itm_item where itm_id = 93401 and itm_next_version_id = 999999999"));
    }

    @Test
    void itemListPopupIsRefusedToARoleWithoutIt() throws Exception
    {
        // The user holds two catalog rights and no page rights.
        Browser.addUser(93402, "usr_934_no_popup", "Catalog__list", "Catalog__view_items");
        Browser b = new Browser();
        b.login("usr_934_no_popup", "secret", "acme");
        String popup = b.post("/cynetra/cat_item_list_popup.jsp", "ctg_id", CTG, "ctr_id", CTR, "selected_category", SHOES).body();
        // Besides the refusal text, no checkbox may leak into the body.
        assertTrue(popup.contains("You do not have privilege to access this page.") && !popup.contains("itm_chkbox"), popup);
    }

    @Test
    void categoryPickerShowsTheHierarchyAndFindsACategory() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // Without a doit the picker draws the root and its direct child Shoes, marked as having
        // children.
        String top = admin.post("/cynetra/select_mkt_category.jsp", "dst_ctr_id", CTR).body();
        assertTrue(top.contains("var cnroot = cn_9500;") && top.contains("cn_9500.addChild(cn_" + SHOES + ");")
            && top.contains("name=Shoes&hasChildren=true"), top);
        // Boots is not declared until Shoes is opened.
        assertTrue(!top.contains("cn_" + BOOTS + " ="), top);
        // Refocusing on Shoes with Boots as the destination makes the picker draw Boots under
        // Shoes, with the root name on the path.
        String open = admin.post("/cynetra/select_mkt_category.jsp", "dst_ctr_id", CTR, "doit", "refocus", "refocus_ids", SHOES,
            "dst_ids", BOOTS).body();
        assertTrue(open.contains("cn_" + SHOES + ".addChild(cn_" + BOOTS + ");") && open.contains(">Footwear"), open);
        // The lowercase "boo" finds "Boots", so the name search does not match case exactly.
        String found = admin.post("/cynetra/select_mkt_category.jsp", "dst_ctr_id", CTR, "doit", "search_ctg", "search_name", "boo").body();
        assertTrue(found.contains("<input name=select_search_result type=checkbox value=\"" + BOOTS + "\">"), found);
    }

    @Test
    void hierarchyBrowserShowsTheCategories() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // getItmCnt=true adds counts: the root holds no items of its own, and Shoes shows its 2
        // items.
        String xml = admin.get("/cynetra/hierarchyBrowser.jsp?doit=GET_CATEGORIES&count=10&start=0&ctrId=" + CTR + "&catId=9500&verId=999999999"
            + "&ctgId=" + CTG + "&getItmCnt=true").body();
        assertTrue(xml.contains("<category id=\"9500\" itemCnt=\"0\"><categories start=\"0\" count=\"1\">"
            + "<category id=\"" + SHOES + "\" hasChildren=\"true\"><display><![CDATA[Shoes]]></display><items count=\"2\"></items>"), xml);
        // getCatCnt=true reports Shoes' one child category, Boots. The first of the two items
        // listed is 95001.
        String items = admin.get("/cynetra/hierarchyBrowser.jsp?doit=GET_ITEMS&count=10&start=0&ctrId=" + CTR + "&catId=" + SHOES
            + "&verId=999999999&ctgId=" + CTG + "&getCatCnt=true").body();
        assertTrue(items.contains("<category count=\"1\"><items start=\"0\" count=\"2\"><item id=\"95001\"><pk><![CDATA[S-1]]></pk>"), items);
    }

    @Test
    void refusedBulkValueStoresNoRowAndTheListDeletesAnItem() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String cmp = value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        update("insert into tctg_itm_item values (95003, " + cmp + ", " + CTG + ", 'S-3', 1, 999999999)");
        // Item 95003 sits in Boots with no attribute rows, so it can be deleted alone below.
        update("insert into tctg_icm_item_category_map values (" + cmp + ", " + CTG + ", 95003, " + CTR + ", " + BOOTS + ", 1, 999999999)");
        admin.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=1&doit=DISPLAY_TREE&ctgId=" + CTG + "&ctrId=" + CTR);
        // a size that is no integer in the second row: neither row is stored
        String refused = admin.post("/cynetra/cat_bulk_edit.jsp", "doit", "bulk_edit_submit", "catalog_id", CTG, "category_tree_id", CTR,
            "pipe_delim_item_ids", "95003|95001", "ita_1_" + SIZE, "41", "ita_2_" + SIZE, "big").body();
        // Row 1 (95003) carries a valid 41 and row 2 (95001) carries "big". The integer check on
        // row 2 must reject the whole submit.
        assertTrue(refused.contains("is not a valid integer"), refused);
        // The setup stores no size rows, so any row on the size node could only come from this
        // submit. Zero rows shows that row 1's valid 41 was not stored either.
        assertEquals(0, query("select 1 from tctg_ita_item_attributes where ita_node_id = " + SIZE).length);
        // the list's delete action on the item of Boots ends its rows
        String list = admin.post("/cynetra/cat_item_list.jsp", "doit", "get_items", "ctg_id", CTG, "ctr_id", CTR, "version_id", "999999999",
            "selected_category", BOOTS, "action_doit", "rm_items", "catalog_id", CTG, "pipe_delim_item_ids", "95003").body();
        assertTrue(list.contains("No items"), list);
        // After the delete, neither the item nor its Boots mapping has a row with next version id
        // 999999999.
        assertEquals(0, query("select 1 from tctg_itm_item where itm_id = 95003 and itm_next_version_id = 999999999").length);
        assertEquals(0, query("select 1 from tctg_icm_item_category_map where icm_item_id = 95003 and icm_next_version_id = 999999999").length);
    }
}
