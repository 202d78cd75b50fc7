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
    private static final String CTG = "9501";
    private static final String CTR = "9501";
    private static final String SHOES = "95011";
    private static final String BOOTS = "95012";
    private static final String CODE = "95012";
    private static final String COLOR = "95013";

    @BeforeAll
    static void catalog() throws Exception
    {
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
        for (String sql : sqls)
        {
            update(sql);
        }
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
    void bothItemsAreInTheCatalogExplorerTree() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String explorer = "/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=1&ctgId=" + CTG + "&ctrId=" + CTR;
        String tree = admin.get(explorer + "&doit=DISPLAY_TREE").body();
        assertTrue(tree.contains("treeModel.addCategory(0, 9500, \"Footwear\""), tree);
        String root = admin.get(explorer + "&doit=BROWSE_CATEGORY&catId=9500").body();
        assertTrue(root.contains("treeModel.addCategory(9500, " + SHOES + ", \"Shoes\", \"Shoes\", \"Shoes\", 2, true)"), root);
        String shoes = admin.get(explorer + "&doit=BROWSE_CATEGORY&catId=" + SHOES).body();
        assertTrue(shoes.contains("treeModel.addItem(" + SHOES + ", 95001, \"S-1\"") && shoes.contains("treeModel.addItem(" + SHOES
            + ", 95002, \"S-2\""), shoes);
    }

    @Test
    void bulkEditStoresTheNewValuesOfBothItems() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        admin.get("/cynetra/cat_delete.jsp?catalog_id=" + CTG); // TEMP: the session's catalog
        String form = admin.post("/cynetra/cat_bulk_edit.jsp", "doit", "bulk_edit", "catalog_id", CTG, "category_tree_id", CTR,
            "selected_category", SHOES, "pipe_delim_item_ids", "95001|95002").body();
        assertTrue(form.contains("name=ita_1_" + COLOR + " value=\"red\"") && form.contains("name=ita_2_" + CODE + " value=\"S-2\""), form);
        String saved = admin.post("/cynetra/cat_bulk_edit.jsp", "doit", "bulk_edit_submit", "catalog_id", CTG, "category_tree_id", CTR,
            "selected_category", SHOES, "pipe_delim_item_ids", "95001|95002", "ita_1_" + COLOR, "blue", "ita_2_" + COLOR, "green").body();
        assertTrue(saved.contains("value=\"blue\"") && saved.contains("value=\"green\""), saved);
        assertEquals("blue", value("select ita_value from tctg_ita_item_attributes where ita_item_id = 95001 and ita_node_id = " + COLOR
            + " and ita_next_version_id = 999999999"));
        assertEquals("green", value("select ita_value from tctg_ita_item_attributes where ita_item_id = 95002 and ita_node_id = " + COLOR
            + " and ita_next_version_id = 999999999"));
        // one current row per item, still in its category
        assertEquals("2", value("select count(*) from tctg_itm_item where itm_catalog_id = " + CTG + " and itm_next_version_id = 999999999"));
        assertEquals("2", value("select count(*) from tctg_icm_item_category_map where icm_category_id = " + SHOES
            + " and icm_next_version_id = 999999999"));
    }

    @Test
    void hierarchyBrowserShowsTheCategories() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String xml = admin.get("/cynetra/hierarchyBrowser.jsp?doit=GET_CATEGORIES&count=10&start=0&ctrId=" + CTR + "&catId=9500&verId=999999999"
            + "&ctgId=" + CTG + "&getItmCnt=true").body();
        assertTrue(xml.contains("<category id=\"9500\" itemCnt=\"0\"><categories start=\"0\" count=\"1\">"
            + "<category id=\"" + SHOES + "\" hasChildren=\"true\"><display><![CDATA[Shoes]]></display><items count=\"2\"></items>"), xml);
        String items = admin.get("/cynetra/hierarchyBrowser.jsp?doit=GET_ITEMS&count=10&start=0&ctrId=" + CTR + "&catId=" + SHOES
            + "&verId=999999999&ctgId=" + CTG + "&getCatCnt=true").body();
        assertTrue(items.contains("<category count=\"1\"><items start=\"0\" count=\"2\"><item id=\"95001\"><pk><![CDATA[S-1]]></pk>"), items);
    }
}
