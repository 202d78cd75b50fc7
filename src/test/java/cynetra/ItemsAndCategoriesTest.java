/*
 * Tests the item form and the category attribute page of the catalog web app over HTTP, then
 * checks what each post left in the database. Each test logs in as admin and calls catalog() with
 * its own name, which builds a hierarchy, a catalog and a category "Winter" under the root, all on
 * the EntSpec spec that spec() inserts under fixed ids. The add and modify helpers build the item
 * form posts. The three tests use the names EntBoots, EntGloves and EntScarves, so their
 * name-based lookups never meet.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** Items added and modified through the item form, and categories' attributes edited, with their values checked. */
class ItemsAndCategoriesTest
{
    @Test
    void itemsAreAddedAndModifiedThroughTheItemForm() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        // ids holds { catalog, hierarchy, category } in that order, as catalog() returns them.
        String[] ids = catalog(b, "EntBoots");
        String ctgId = ids[0], ctrId = ids[1], catId = ids[2];
        // Opening the add form with item_id -1 must show one input per spec attribute, named ita_
        // followed by the node id (91012 code, 91014 size).
        String form = add(b, ctgId, ctrId, catId, "add_item");
        assertTrue(form.contains("name=\"ita_91012\"") && form.contains("name=\"ita_91014\""), form);
        // The values follow the fixed fields as alternating name and value pairs, so B-1 is the
        // primary key of the new item.
        String added = add(b, ctgId, ctrId, catId, "submit_add_item", "ita_91012", "B-1", "ita_91013", "Black boot", "ita_91014", "42");
        assertTrue(added.contains("Saved successfully"), added);
        // The add form is opened again before the second submit, keeping the same open-then-submit
        // order as the first item.
        add(b, ctgId, ctrId, catId, "add_item");
        add(b, ctgId, ctrId, catId, "submit_add_item", "ita_91012", "B-2", "ita_91013", "Brown boot", "ita_91014", "43");
        // Rows with next version id 999999999 are the ones value() reads as current, so this finds
        // the live row of B-1.
        String itemId = Browser.value("select itm_id from tctg_itm_item where itm_catalog_id = " + ctgId + " and itm_primary_key = 'B-1'"
            + " and itm_next_version_id = 999999999");
        // B-1 and B-2 are the only current items, so the count is exactly 2.
        assertEquals("2", Browser.value("select count(*) from tctg_itm_item where itm_catalog_id = " + ctgId + " and itm_next_version_id = 999999999"));
        // A submitted item is mapped to the category that was passed as selected_category.
        assertEquals(catId, Browser.value("select icm_category_id from tctg_icm_item_category_map where icm_item_id = " + itemId
            + " and icm_next_version_id = 999999999"));

        // The modify form must show the stored label and the name of the item's category.
        String shown = b.post("/cynetra/cat_add_mod_item.jsp", "doit", "modify_item", "catalog_id", ctgId, "item_id", itemId).body();
        assertTrue(shown.contains("value=\"Black boot\"") && shown.contains("Winter"), shown);
        String changed = modify(b, ctgId, itemId, "ita_91012", "B-1", "ita_91013", "Black boot, lined", "ita_91014", "44");
        assertTrue(changed.contains("Saved successfully"), changed);
        assertEquals("Black boot, lined", value(itemId, 91013));
        assertEquals("44", value(itemId, 91014));

        // Code has MIN_OCCURRENCE 1 in spec(), so an empty value is refused and the message is
        // prefixed with the node path.
        String empty = modify(b, ctgId, itemId, "ita_91012", "", "ita_91013", "x", "ita_91014", "44");
        assertTrue(empty.contains("EntSpec/code: a value is required"), empty);
        // Size is typed INTEGER, so "big" is refused.
        String wrongType = modify(b, ctgId, itemId, "ita_91012", "B-1", "ita_91013", "x", "ita_91014", "big");
        assertTrue(wrongType.contains("EntSpec/size: \"big\" is not a valid integer"), wrongType);
        // Neither refused post may change the stored values; they still hold what the accepted
        // change saved.
        assertEquals("Black boot, lined", value(itemId, 91013));
        assertEquals("44", value(itemId, 91014));

        // The item is opened with modify_item before submit_del_item, the same order the form
        // uses.
        b.post("/cynetra/cat_add_mod_item.jsp", "doit", "modify_item", "catalog_id", ctgId, "item_id", itemId);
        b.post("/cynetra/cat_add_mod_item.jsp", "doit", "submit_del_item", "catalog_id", ctgId, "item_id", itemId);
        // After the delete the item has no current label, so value() finds no row and returns
        // null.
        assertEquals(null, value(itemId, 91013));
        // Only B-2 is left, so the count drops from 2 to 1.
        assertEquals("1", Browser.value("select count(*) from tctg_itm_item where itm_catalog_id = " + ctgId + " and itm_next_version_id = 999999999"));
    }

    @Test
    void categoryAttributesAreEditedAndAChildCategoryAdded() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String[] ids = catalog(b, "EntGloves");
        String ctrId = ids[1], catId = ids[2];
        // The modify form shows the category's current name and an input for each spec attribute.
        String form = b.post("/cynetra/category_attr.jsp", "doit", "modify_category", "ctr_id", ctrId, "category_id", catId).body();
        assertTrue(form.contains("name=cat_new_name value=\"Winter\"") && form.contains("name=\"ita_91013\""), form);
        String saved = b.post("/cynetra/category_attr.jsp", "doit", "submit_update_category", "ctr_id", ctrId, "category_id", catId,
            "cat_new_name", "Winter", "ita_91012", "W", "ita_91013", "Cold season").body();
        assertTrue(saved.contains("Category saved") && saved.contains("value=\"Cold season\""), saved);
        // Category attributes are stored one row per node, so the label is read back by node
        // 91013.
        assertEquals("Cold season", Browser.value("select cab_value from tctg_cab_category_attributes where cab_category_id = " + catId
            + " and cab_node_id = 91013"));

        // new_category under Winter returns a blank form that already carries the id of the
        // category to be created.
        String blank = b.post("/cynetra/category_attr.jsp", "doit", "new_category", "ctr_id", ctrId, "add_parent_id", catId).body();
        // The regex keeps only the digits of the hidden category_id input; with no match,
        // replaceAll returns the whole page and the lookups below fail.
        String newId = blank.replaceAll("(?s).*<input type=hidden name=category_id value='(\\d+)'>.*", "$1");
        String added = b.post("/cynetra/category_attr.jsp", "doit", "submit_add_category", "ctr_id", ctrId, "category_id", newId,
            "add_parent_id", catId, "category_added", "true", "cat_new_name", "Snow", "ita_91012", "S", "ita_91014", "3").body();
        assertTrue(added.contains("Category saved"), added);
        // Winter is new, so Snow is its only child and the query yields one "id|name" string.
        assertEquals(newId + "|Snow", Browser.value("select cat_id || '|' || cat_name from tctg_cat_category where cat_parent_id = " + catId));
        assertEquals("3", Browser.value("select cab_value from tctg_cab_category_attributes where cab_category_id = " + newId
            + " and cab_node_id = 91014"));
    }

    /**
     * A category whose required value is left empty is not stored (the page names the attribute);
     * a clone that retains the categorized items is a new category under the same parent holding
     * the original's items.
     */
    @Test
    void categoryRefusalAndCloneWithItems() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String[] ids = catalog(b, "EntScarves");
        String ctgId = ids[0], ctrId = ids[1], catId = ids[2];
        // The add form is opened first, then S-1 is submitted with only its code; label and size
        // are left out.
        add(b, ctgId, ctrId, catId, "add_item");
        add(b, ctgId, ctrId, catId, "submit_add_item", "ita_91012", "S-1");
        String itemId = Browser.value("select itm_id from tctg_itm_item where itm_catalog_id = " + ctgId + " and itm_primary_key = 'S-1'");

        b.post("/cynetra/category_attr.jsp", "doit", "modify_category", "ctr_id", ctrId, "category_id", catId);
        // The modify form is opened before the submit; the empty code must refuse the whole
        // update, rename included.
        String refused = b.post("/cynetra/category_attr.jsp", "doit", "submit_update_category", "ctr_id", ctrId, "category_id", catId,
            "cat_new_name", "Autumn", "ita_91012", "").body();
        assertTrue(refused.contains("EntSpec/code: Validation"), refused);
        // The refused update leaves the name Winter and does not store Autumn.
        assertEquals("Winter", Browser.value("select cat_name from tctg_cat_category where cat_id = " + catId));

        b.post("/cynetra/category_attr.jsp", "doit", "clone_category", "ctr_id", ctrId, "category_id", catId, "refresh_entry", "true");
        // clone_icm true asks the clone to keep the item mappings; the clone gets its own name and
        // code.
        String cloned = b.post("/cynetra/category_attr.jsp", "doit", "submit_clone_category", "ctr_id", ctrId, "category_id", catId,
            "clone_icm", "true", "cat_new_name", "Winter sale", "ita_91012", "WS").body();
        assertTrue(cloned.contains("Category saved"), cloned);
        // The first row gives [cat_id, cat_parent_id] of the clone.
        String[] clone = Browser.query("select cat_id, cat_parent_id from tctg_cat_category where cat_ctr_id = " + ctrId
            + " and cat_name = 'Winter sale'")[0];
        // The clone sits under the same parent as Winter, here the root.
        assertEquals(Browser.value("select cat_parent_id from tctg_cat_category where cat_id = " + catId), clone[1]);
        // The mapping of S-1 must now also point at the clone.
        assertEquals(itemId, Browser.value("select icm_item_id from tctg_icm_item_category_map where icm_category_id = " + clone[0]));
    }

    /**
     * Posts the item form for a new item (item_id -1) in the given catalog, hierarchy and
     * category; values must be name and value pairs, an even count.
     */
    private static String add(Browser b, String ctgId, String ctrId, String catId, String doit, String... values) throws Exception
    {
        String[] form = {"doit", doit, "catalog_id", ctgId, "ctr_id", ctrId, "selected_category", catId, "item_id", "-1"};
        return b.post("/cynetra/cat_add_mod_item.jsp", concat(form, values)).body();
    }

    /**
     * Posts submit_item_changes for an existing item; values are appended as name and value pairs.
     */
    private static String modify(Browser b, String ctgId, String itemId, String... values) throws Exception
    {
        String[] form = {"doit", "submit_item_changes", "catalog_id", ctgId, "item_id", itemId};
        return b.post("/cynetra/cat_add_mod_item.jsp", concat(form, values)).body();
    }

    /**
     * Returns a followed by b in one array; a form of length 10 and 6 values give 16 elements.
     */
    private static String[] concat(String[] a, String[] b)
    {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** The item's current value of the attribute. */
    private static String value(String itemId, int nodeId) throws Exception
    {
        // The next version filter keeps only the current row; with none, the tests expect null, as
        // after the delete.
        return Browser.value("select ita_value from tctg_ita_item_attributes where ita_item_id = " + itemId + " and ita_node_id = " + nodeId
            + " and ita_next_version_id = 999999999");
    }

    /**
     * A catalog of the name on a hierarchy of its own, both of the spec EntSpec (code: the primary
     * key, required; label; size: an integer), and a category "Winter" under the hierarchy's root:
     * ids { catalog, hierarchy, category }.
     */
    static String[] catalog(Browser b, String name) throws Exception
    {
        // The spec has to exist before the hierarchy and catalog wizards can select 9101.
        spec();
        String code = "91012";
        // tree holds one sbm_value per step of the hierarchy wizard, steps 0 to 6; the name, spec
        // 9101 and key node 91012 are among them.
        String[] tree = {name + " tree", "false", "9101", code, "-1", "CATEGORY_TREE", "1"};
        // The bare post opens the wizard before any step is posted.
        b.post("/cynetra/ctr_create.jsp");
        for (int i = 0; i < tree.length; i++)
        {
            b.post("/cynetra/ctr_create.jsp", "sbm_step", "" + i, "sbm_doit", "select", "sbm_value", tree[i]);
        }
        // The hierarchy is found by its name, so each caller must pass a name not used before.
        String ctrId = Browser.value("select ctr_id from tctg_ctr_category_tree where ctr_name = '" + name + " tree'");
        // Each pair is { step, value } for the catalog wizard; step 2 is not posted.
        String[][] steps = {{"0", "9101"}, {"1", "91013"}, {"3", "1"}, {"4", name}, {"5", ctrId}};
        b.post("/cynetra/cat_create.jsp");
        for (String[] step : steps)
        {
            b.post("/cynetra/cat_create.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
        }
        // The current version of the catalog is looked up by its name.
        String ctgId = Browser.value("select ctg_id from tctg_ctg_catalog where ctg_name = '" + name + "' and ctg_next_version_id = 999999999");
        // The root is the hierarchy's only category with no parent.
        String root = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + ctrId + " and cat_parent_id is null");
        // Winter is inserted with plain SQL as a child of the root, copying company and hierarchy
        // from the root row and taking its id from seq_ctg_cat.
        Browser.update("insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name, cat_code)"
            + " select nextval('seq_ctg_cat'), cat_company_id, cat_ctr_id, cat_id, 'Winter', 'Winter' from tctg_cat_category where cat_id = " + root);
        String catId = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + ctrId + " and cat_name = 'Winter'");
        return new String[] {ctgId, ctrId, catId};
    }

    /** The spec EntSpec (9101): code (91012, the primary key, required), label (91013), size (91014, an integer). */
    private static synchronized void spec() throws Exception
    {
        // When the lookup finds a row the spec is taken as present and nothing is inserted;
        // synchronized keeps two callers from reaching the inserts together.
        if (Browser.value("select 1 from spc where spc_id = 9101") != null)
        {
            return;
        }
        // The spec and its nodes belong to the company with code acme.
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // The rows give the spec, its key node 91012, the root node 91011, three attribute nodes
        // with their types, the required count of code, and their order 0, 1, 2 under the root.
        String[] rows = {
            "insert into tctg_spc_specification values (9101, " + cmp + ", 'EntSpec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9101, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9101, 'PRIMARY_KEY', '91012', 1, 999999999)",
            "insert into tctg_nod_node values (91011, 9101, " + cmp + ", 'EntSpec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (91012, 9101, " + cmp + ", 'EntSpec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (91013, 9101, " + cmp + ", 'EntSpec/label', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (91014, 9101, " + cmp + ", 'EntSpec/size', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (91012, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (91012, 'MIN_OCCURRENCE', '1', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (91013, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (91014, 'TYPE', 'INTEGER', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9101, 91011, 91012, 0, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9101, 91011, 91013, 1, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9101, 91011, 91014, 2, 1, 999999999)"};
        // The rows run in array order, so the spec is written before its attributes and nodes.
        for (String row : rows)
        {
            Browser.update(row);
        }
    }
}
