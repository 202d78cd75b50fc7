package cynetra;

import static common.appsvr.Browser.update;
import static common.appsvr.Browser.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The catalog explorer's own requests to its server, as its scripts send them: a hierarchy Xp Tree
 * (A, B with B1 under it) and the catalog Xp Shop on it with the items XA in A, XB in B, XB1 in B1
 * and XN in no category.
 */
class CatalogExplorerTest
{
    static final String CTG = "8901";
    static final String CTR = "8901";
    static final String ROOT = "89010";
    static final String A = "89011";
    static final String B = "89012";
    static final String B1 = "89013";
    static final String CODE = "89012";
    static String cmp;

    @BeforeAll
    static void catalog() throws Exception
    {
        cmp = value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        String[] sqls = {
            "insert into tctg_spc_specification values (8901, " + cmp + ", 'XpSpec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (8901, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (8901, 'PRIMARY_KEY', '" + CODE + "', 1, 999999999)",
            "insert into tctg_nod_node values (89011, 8901, " + cmp + ", 'XpSpec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (" + CODE + ", 8901, " + cmp + ", 'XpSpec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + CODE + ", 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (8901, 89011, " + CODE + ", 0, 1, 999999999)",
            "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id) values (" + CTR + ", "
                + cmp + ", 'Xp Tree', 'CATEGORY_TREE', " + obg + ")",
            category(ROOT, null, "Xp Tree"), category(A, ROOT, "A"), category(B, ROOT, "B"), category(B1, B, "B1"),
            "insert into tctg_ctg_catalog values (" + CTG + ", " + cmp + ", 'Xp Shop', 'CATALOG', 8901, " + CTR + ", " + obg + ", " + CODE
                + ", null, 1, 999999999)"};
        for (String sql : sqls)
        {
            update(sql);
        }
        item(89021, "XA", A);
        item(89022, "XB", B);
        item(89023, "XB1", B1);
        item(89024, "XN", null);
    }

    /**
     * The category menu's Cut/Paste, Copy/Paste, Remove and Delete: M1 moves from M to N, its copy (a new category) goes under M,
     * its Remove is refused (its one parent), the leaf L is deleted and M (not a leaf) is not; each answers its callback.
     */
    @Test
    void categoryMovedCopiedRemovedDeleted() throws Exception
    {
        for (String sql : new String[] {category("89300", ROOT, "M"), category("89301", ROOT, "N"), category("89302", "89300", "M1"),
            category("89303", "89301", "L")})
        {
            update(sql);
        }
        Browser b = new Browser();
        b.loginAdmin();
        assertTrue(explorer(b, "doit=MOVE_CATEGORY&catToMoveId=89302&catOldParentId=89300&catNewParentId=89301")
            .contains("ctgExplorer.onCategoryMove(89302, 89300, 89301, \"\");"));
        assertEquals("89301", value("select cat_parent_id from tctg_cat_category where cat_id = 89302"));

        String copied = explorer(b, "doit=COPY_CATEGORY&catToCopyId=89302&catNewParentId=89300");
        String copy = value("select cat_id from tctg_cat_category where cat_parent_id = 89300 and cat_name = 'M1'");
        assertTrue(copied.contains("ctgExplorer.onCategoryCopy(" + copy + ", 89300, \"\");"), copied);
        assertEquals("89301", value("select cat_parent_id from tctg_cat_category where cat_id = 89302"));

        assertTrue(explorer(b, "doit=REMOVE_CATEGORY&catId=89302&catParentId=89301")
            .contains("ctgExplorer.onCategoryRemove(89302, 89301, \"The category [M1] has no other parent than [N]"));
        assertEquals("89301", value("select cat_parent_id from tctg_cat_category where cat_id = 89302"));

        assertTrue(explorer(b, "doit=DELETE_CATEGORY&catId=89303").contains("ctgExplorer.onCategoryDelete(89303, \"\");"));
        assertTrue(explorer(b, "doit=DELETE_CATEGORY&catId=89300").contains("ctgExplorer.onCategoryDelete(89300, \"Cannot delete"));
        assertEquals("0", value("select count(*) from tctg_cat_category where cat_id = 89303"));
        assertEquals("1", value("select count(*) from tctg_cat_category where cat_id = 89300"));
    }

    /** A category of Xp Tree. */
    static String category(String id, String parent, String name)
    {
        return "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (" + id + ", " + cmp + ", "
            + CTR + ", " + parent + ", '" + name + "')";
    }

    /** An item of Xp Shop with its code as primary key, in the category (none for null). */
    static void item(int id, String code, String category) throws Exception
    {
        update("insert into tctg_itm_item values (" + id + ", " + cmp + ", " + CTG + ", '" + code + "', 1, 999999999)");
        update("insert into tctg_ita_item_attributes values (" + cmp + ", " + CTG + ", " + id + ", " + CODE + ", '" + code + "', 1, 999999999)");
        if (category != null)
        {
            update("insert into tctg_icm_item_category_map values (" + cmp + ", " + CTG + ", " + id + ", " + CTR + ", " + category
                + ", 1, 999999999)");
        }
    }

    /**
     * The item actions of the explorer's menu, as it sends them: an item cut from A and pasted on B, an unassigned one
     * pasted on B1, copied, removed from each category (then it is unassigned) and deleted; each answers its callback with no
     * error (a deleted item's, with one) and the database holds the change. The confirms that name what is moved show the names.
     */
    @Test
    void itemMovedCopiedRemovedAndDeleted() throws Exception
    {
        item(89201, "XI1", A);
        item(89202, "XI2", null);
        Browser b = new Browser();
        b.loginAdmin();
        String in = "&srcCtrId=" + CTR + "&srcCtgExplorerId=1&dstCtrId=" + CTR;
        assertTrue(explorer(b, "doit=MOVE_ITEM&itemId=89201&srcCatId=" + A + in + "&dstCatId=" + B)
            .contains("ctgExplorer.onItemMove(89201, " + A + ", " + B + ", \"1\", \"\");"));
        assertTrue(explorer(b, "doit=MOVE_ITEM&itemId=89202&srcCatId=-3" + in + "&dstCatId=" + B1)
            .contains("ctgExplorer.onItemMove(89202, -3, " + B1 + ", \"1\", \"\");"));
        assertTrue(explorer(b, "doit=COPY_ITEM&itemId=89201&dstCatId=" + B1 + "&dstCtrId=" + CTR + "&srcCtgExplorerId=1")
            .contains("ctgExplorer.onItemCopy(89201, " + B1 + ", \"1\", \"\");"));
        String current = "select listagg(icm_category_id, ',') within group (order by icm_category_id) from tctg_icm_item_category_map"
            + " where icm_next_version_id = 999999999 and icm_item_id = ";
        assertEquals(B + "," + B1, value(current + 89201));
        assertEquals(B1, value(current + 89202));
        String remove = "doit=REMOVE_ITEM&itemId=89201&srcCtrId=" + CTR + "&srcCtgId=" + CTG + "&srcCatId=";
        assertTrue(explorer(b, remove + B).contains("ctgExplorer.onItemRemove(89201, " + B + ", false, \"\");"));
        assertTrue(explorer(b, remove + B1).contains("ctgExplorer.onItemRemove(89201, " + B1 + ", true, \"\");"));
        assertEquals(null, value(current + 89201));
        assertTrue(explorer(b, "doit=DELETE_ITEM&itemId=89202").contains("ctgExplorer.onItemDelete(89202, \"\");"));
        assertEquals("0", value("select count(*) from tctg_itm_item where itm_next_version_id = 999999999 and itm_id = 89202"));
        assertTrue(explorer(b, "doit=DELETE_ITEM&itemId=89202").contains("ctgExplorer.onItemDelete(89202, \"Item del or does not exist\");"));
        assertTrue(b.get("/js/includefiles/js/menu_jsp_include.jsp").body().contains("WANT_TO_MOVE_JS = \"Do you want to move the {0} [{1}] into [{2}]?\""));
        // the progress box's text runs into the object's type with its space, as the text between two names does
        String texts = b.get("/js/includefiles/js/catalogExplorer_jsp_include.jsp").body();
        assertTrue(texts.contains("MOVING_JS = \"Moving \"") && texts.contains("ALREADY_CONTAINS_JS = \" already contains the \""), texts);
        // the item that a category already holds is named
        assertTrue(b.get("/js/catalogExplorer.jsp").body().contains("alert(formatMessage(\"Destination category already contains {0}\",args_arr));"));
    }

    /**
     * The item search by the key finds the item, its path, and the path's link opens the tree down to its category; the hierarchy
     * explorer's category search by the hierarchy spec's key attribute and by its display attribute compares the category's values
     * of them (Xh Tree's K1 holds code CK1 and title Kay one).
     */
    @Test
    void searchFindsAnItemWithItsPathAndThePathOpensTheTreeDownToItsCategoryAndACategoryByItsAttributes() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String found = explorer(b, "doit=ITEM_SEARCH&searchStr=xb1&searchColumns=PK");
        assertTrue(found.contains("ctgExplorer.onItemSearch([{id: 89023, name: \"XB1\", pk: \"XB1\"}], true);"), found);
        String path = "Xp Tree\uF8FFB\uF8FFB1";
        String paths = explorer(b, "doit=GET_PATHS_FOR_ITEM&itemId=89023");
        assertTrue(paths.contains("ctgExplorer.search.onGetItemPaths(89023, [\"" + path + "\"], [\"" + path + "\"], [\"" + ROOT + "\uF8FF" + B + "\uF8FF"
            + B1 + "\"], \"\");"), paths);
        // the path's link: the tree anew, B opened with B1 in it, and B1 opened with its item
        String tree = explorer(b, "doit=BROWSE_TO_CATEGORY_PATH&showChildren=true&path=" + URLEncoder.encode(path, StandardCharsets.UTF_8));
        assertTrue(tree.contains("ctgExplorer.setTree(") && tree.contains("treeModel.addCategory(" + B + ", " + B1 + ", \"B1\"")
            && tree.contains("treeModel.addItem(" + B1 + ", 89023, \"XB1\"") && tree.indexOf("treeModel.renderNodes(treeModel.getCategory(" + B + "));")
            < tree.indexOf("treeModel.renderNodes(treeModel.getCategory(" + B1 + "));"), tree);

        String obg = value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        String[] sqls = {"insert into tctg_spc_specification values (8911, " + cmp + ", 'XhSpec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (8911, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (8911, 'PRIMARY_KEY', '89111', 1, 999999999)",
            "insert into tctg_nod_node values (89110, 8911, " + cmp + ", 'XhSpec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (89111, 8911, " + cmp + ", 'XhSpec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (89112, 8911, " + cmp + ", 'XhSpec/title', 'TYPE', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (8911, 89110, 89111, 0, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (8911, 89110, 89112, 1, 1, 999999999)",
            "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id, ctr_spec_id, ctr_display_attr_id)"
                + " values (8911, " + cmp + ", 'Xh Tree', 'CATEGORY_TREE', " + obg + ", 8911, 89112)",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_name) values (89115, " + cmp + ", 8911, 'K1')",
            "insert into tctg_cab_category_attributes values (" + cmp + ", 8911, 89115, 89111, 'CK1')",
            "insert into tctg_cab_category_attributes values (" + cmp + ", 8911, 89115, 89112, 'Kay one')"};
        for (String sql : sqls)
        {
            update(sql);
        }
        String search = "/cynetra/catalogExplorerServer.jsp?catalogType=CATEGORY_TREE&ctgExplorerId=1&ctgId=-1&ctrId=8911&selId=-1&verId=999999999"
            + "&doit=CATEGORY_SEARCH&searchStr=";
        String k1 = "ctgExplorer.onCategorySearch([{id: 89115, name: \"K1\", pk: \"CK1\"}], true);";
        String byKey = b.get(search + "ck1&searchColumns=PK").body();
        assertTrue(byKey.contains(k1), byKey);
        String byTitle = b.get(search + "kay*&searchColumns=DISPLAY").body();
        assertTrue(byTitle.contains(k1), byTitle);
    }

    @Test
    void theFilterListsTheVersionsSelectionsAndHierarchiesAndAVersionChosenDrawsTheTreeAtIt() throws Exception
    {
        // a tagged version 8950 of Xp Shop, the item XO in A until after it, and a basic selection on Xp Tree
        String obg = value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        update("insert into tctg_ver_version values (8950, " + cmp + ", 'CATALOG', " + CTG + ", 'Xp tag', 'MANUAL_MODIFICATIONS',"
            + " current_timestamp)");
        update("insert into tctg_itm_item values (89500, " + cmp + ", " + CTG + ", 'XO', 1, 8951)");
        update("insert into tctg_ita_item_attributes values (" + cmp + ", " + CTG + ", 89500, " + CODE + ", 'XO', 1, 8951)");
        update("insert into tctg_icm_item_category_map values (" + cmp + ", " + CTG + ", 89500, " + CTR + ", " + A + ", 1, 8951)");
        update("insert into tctg_sel_selection (sel_company_id, sel_catalog_id, sel_version_id, sel_name, sel_selection_id, sel_type, sel_ctr_id,"
            + " sel_hidden, sel_object_group_id) values (" + cmp + ", " + CTG + ", 999999999, 'Xp picks', 8950, 'STATICSELECTION', " + CTR
            + ", 'N', " + obg + ")");
        Browser b = new Browser();
        b.loginAdmin();
        // Show filter posts the explorer's filter form
        String conf = b.get("/cynetra/catalogExplorerServer.jsp?ctgExplorerId=1&ctgId=" + CTG + "&verId=&selId=&doit=RENDER_CONFIGURATION&ctrId="
            + "&catalogType=CATALOG").body();
        Matcher init = Pattern.compile("ctgExplorer\\.conf\\.init\\((\\[.*?\\]\\]), (\\[.*?\\]\\]), (\\[.*?\\]\\])\\);").matcher(conf);
        assertTrue(init.find(), conf);
        String versions = init.group(1);
        assertTrue(versions.startsWith("[[\"Current\", \"999999999\"], ") && versions.indexOf("999999999") == versions.lastIndexOf("999999999")
            && Pattern.compile("\\[\"[^\"]+ Xp tag\", \"8950\"\\]").matcher(versions).find(), versions);
        assertEquals("[[\"Entire catalog\", \"E|-1|-1\"], [\"Xp picks\", \"S|8950|" + CTR + "\"]]", init.group(2));
        assertEquals("[[\"Xp Tree\", \"" + CTR + "\"]]", init.group(3));
        // the version chosen draws the tree at it: opened, the root showed A with XA and XO then, with XA now
        String then = b.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&doit=BROWSE_CATEGORY&ctgExplorerId=1&ctgId=" + CTG
            + "&ctrId=" + CTR + "&fruitful=false&selId=-1&selType=E&verId=8950&catId=" + ROOT).body();
        assertTrue(then.contains("treeModel.addCategory(" + ROOT + ", " + A + ", \"A\", ") && then.contains(", \"A\", 2, false);"), then);
        assertTrue(explorer(b, "doit=BROWSE_CATEGORY&catId=" + ROOT).contains(", \"A\", 1, false);"));
    }

    /**
     * A node's name (a category or item named e.g. f1 &lt;b&gt;Cat&lt;/b&gt;) is drawn as text by the node's script: with no select handler
     * (the item picker's categories), as the tree's top category, and with a handler alike.
     */
    @Test
    void nodeNamesAreDrawnAsTextWithOrWithoutASelectHandler() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String node = b.get("/js/catalogExplorerNode.jsp").body();
        assertTrue(node.contains("label = \"<span>\" + escapeForHTML(this.getDisplay()) + \"</span>\";") && !node.contains("+ this.getDisplay() +"),
            node);
    }

    /** The explorer server's answer to the request (its doit and parameters) on Xp Shop, as the catalog's explorer sends it. */
    static String explorer(Browser b, String query) throws Exception
    {
        return b.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=1&ctgId=" + CTG + "&ctrId=" + CTR
            + "&selId=-1&verId=999999999&fruitful=false&" + query).body();
    }
}
