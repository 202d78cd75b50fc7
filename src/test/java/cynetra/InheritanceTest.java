/*
 * Inserts two catalogs that share a spec directly into the database with catalogs, then drives the
 * inheritance rule wizard, its console and the inheritance utility pages through one admin Browser
 * session. The tests check both the HTML and the rows written. The wizard keeps its state in the
 * session between posts, so steps are posted in order before the save. One test instead builds a
 * sub spec and a primary spec on the spec tree page, and the last follows an item's shown price
 * through inherited and own values.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** Inheritance rules: made through their page, listed, their paths and inheriting entries shown; rules that cannot hold are refused. */
class InheritanceTest
{
    @Test
    void ruleIsCreatedAndItsPathsAndInheritingEntriesAreShown() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // This gives stores catalog 9811, web catalog 9812, spec nodes 98112 (code) and 98113
        // (price), items 98101 and 98102 both keyed A-1, and attribute group 9811.
        catalogs("Inh");
        String step = "/cynetra/create_inheritance_rule.jsp";
        admin.post(step);
        // Step 0 picks the kind of source, step 1 the source catalog and step 3 the rule's name;
        // the reply to step 1 must name the chosen catalog.
        admin.post(step, "sbm_step", "0", "sbm_doit", "select", "sbm_value", "CATALOG");
        String named = admin.post(step, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "9811").body();
        assertTrue(named.contains("InhStores"), named);
        admin.post(step, "sbm_step", "3", "sbm_doit", "select", "sbm_value", "Prices from web");
        // Targets are given as type|id and the attribute groups by id; the saved page lists the
        // web catalog as the first target.
        String saved = admin.post(step, "doit", "save", "targets", "CATALOG|9812", "attr_groups", "9811").body();
        assertTrue(saved.contains("Rule saved") && saved.contains("&#8627; 1. InhWeb (Catalog)"), saved);
        String rule = Browser.value("select ihr_id from tctg_ihr_inheritance_rule where ihr_name = 'Prices from web' and ihr_source_id = 9811");
        // There is one detail row per target (kind T) and one per group (kind G). Ordering by kind
        // descending puts T first, and coalesce turns the group's null object type into an empty
        // field, giving T:CATALOG:9812,G::9811.
        assertEquals("T:CATALOG:9812,G::9811", Browser.value("select listagg(ihd_kind || ':' || coalesce(ihd_object_type, '') || ':' || ihd_object_id, ',')"
            + " within group (order by ihd_kind desc) from tctg_ihd_inheritance_detail where ihd_rule_id = " + rule));

        String console = admin.post("/cynetra/inheritance_rule_console.jsp", "ctg_id", "9811").body();
        assertTrue(console.contains("Prices from web</a>") && console.contains("1. InhWeb") && console.contains("InhPrices"), console);
        // values joins the node id, its name and ATTR with bars. The price node 98113 is in the
        // rule's group and shows its path; the code node 98112 is in no group and reports that it
        // inherits nothing.
        String paths = admin.post("/utils/show_inheritance_paths.jsp", "catalog_id", "9811", "values", "98113|price|ATTR").body();
        assertTrue(paths.contains("InhSpec/price") && paths.contains("1. InhWeb (Catalog)"), paths);
        String none = admin.post("/utils/show_inheritance_paths.jsp", "catalog_id", "9811", "values", "98112|code|ATTR").body();
        assertTrue(none.contains("Attrb not inheriting values") && !none.contains("1. InhWeb"), none);
        // the item of the web catalog passes its price on to the store's item of the same key
        String entries = admin.post("/utils/show_inherit_entries.jsp", "node_id", "98113", "entry_id", "98102", "container_id", "9812").body();
        assertTrue(entries.contains("<b>InhStores </b> [  A-1  ]"), entries);

        // Deleting from the console must remove both the rule and its detail rows; the two row
        // counts are added, so the sum is 0 only if both are empty.
        admin.post("/cynetra/inheritance_rule_console.jsp", "doit", "del", "del_grp_ids", rule);
        assertEquals(0, Browser.query("select 1 from tctg_ihd_inheritance_detail where ihd_rule_id = " + rule).length
            + Browser.query("select 1 from tctg_ihr_inheritance_rule where ihr_id = " + rule).length);
    }

    @Test
    void aSubSpecNodeIsMadeTheKeyOnTheSpecTree() throws Exception
    {
        // a catalog inherits along a shared key: the spec tree offers a sub spec's node as the primary key
        Browser admin = new Browser();
        admin.loginAdmin();
        // The spec tree page keeps the spec being edited in the session. Each spec is started with
        // new_with_type, named at step 1, given nodes and saved before the next one is started.
        String tree = "/cynetra/spec_tree.jsp";
        admin.post(tree, "doit", "new_with_type", "specid", "-1", "spec_type", "SUB_SPEC");
        admin.post(tree, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "KeyPart");
        admin.post(tree, "doit", "new_node", "node_path", "KeyPart");
        // The node added under KeyPart comes as KeyPart/NewAttribute and is saved under the name
        // ean.
        admin.post(tree, "detail_path", "KeyPart/NewAttribute", "detail_name", "ean", "doit", "save_spec");
        String sub = Browser.value("select spc_id from spc where spc_name = 'KeyPart'");
        admin.post(tree, "doit", "new_with_type", "specid", "-1", "spec_type", "PRIMARY_SPEC");
        admin.post(tree, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "KeyedGoods");
        // Adding a node with sub_spec_id brings the sub spec's ean into KeyedGoods as
        // KeyedGoods/ean, which the detail view then offers as primary key.
        admin.post(tree, "doit", "new_node", "node_path", "KeyedGoods", "sub_spec_id", sub);
        String detail = admin.post(tree, "doit", "detail", "node_path", "KeyedGoods/ean").body();
        assertTrue(detail.contains("perform_node_action('set_pk', 'KeyedGoods/ean')"), detail);
        admin.post(tree, "doit", "set_pk", "node_path", "KeyedGoods/ean");
        admin.post(tree, "doit", "save_spec");
        // The primary spec's PRIMARY_KEY value is a node id. That node's spec id matching the sub
        // spec shows that the key is the sub spec's ean node.
        assertEquals(sub, Browser.value("select nod_spec_id from spa, spc, nod where spc_name = 'KeyedGoods' and spa_spec_id = spc_id"
            + " and spa_name = 'PRIMARY_KEY' and nod_id = spa_value"));
    }

    @Test
    void ruleWithoutTargetsOrInheritingFromItselfIsRefused() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        catalogs("Ref");
        String step = "/cynetra/create_inheritance_rule.jsp";
        admin.post(step, "sbm_step", "0", "sbm_doit", "select", "sbm_value", "CATALOG");
        admin.post(step, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "9821");
        admin.post(step, "sbm_step", "3", "sbm_doit", "select", "sbm_value", "Bad rule");
        // Both saves go through the same wizard session: first with no target, then with the
        // source catalog 9821 as its own target. Neither may leave a rule row.
        String noTarget = admin.post(step, "doit", "save", "targets", "", "attr_groups", "9821").body();
        assertTrue(noTarget.contains("needs at least one target"), noTarget);
        String itself = admin.post(step, "doit", "save", "targets", "CATALOG|9821", "attr_groups", "9821").body();
        assertTrue(itself.contains("cannot inherit from itself"), itself);
        assertEquals(0, Browser.query("select 1 from tctg_ihr_inheritance_rule where ihr_name = 'Bad rule'").length);
    }

    @Test
    void itemShowsTheValueItInheritsUntilItsOwnValueWins() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        catalogs("Own");
        // The explorer is opened on catalog 9851 and hierarchy 9850 before the category and item
        // pages are posted.
        admin.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=1&doit=DISPLAY_TREE&ctgId=9851&ctrId=9850");
        admin.post("/cynetra/category_attr.jsp", "doit", "modify_category", "ctr_id", "9850", "category_id", "98500");
        // The root category 98500, which holds the store's item 98501, gets price 5.00 through
        // ita_98513.
        admin.post("/cynetra/category_attr.jsp", "doit", "submit_update_category", "ctr_id", "9850", "category_id", "98500",
            "cat_new_name", "OwnShelves", "ita_98513", "5.00");
        String step = "/cynetra/create_inheritance_rule.jsp";
        admin.post(step, "sbm_step", "0", "sbm_doit", "select", "sbm_value", "CATALOG");
        admin.post(step, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "9851");
        admin.post(step, "sbm_step", "3", "sbm_doit", "select", "sbm_value", "Own prices");
        // Two targets are joined by @, with the web catalog 9852 listed before the hierarchy 9850.
        admin.post(step, "doit", "save", "targets", "CATALOG|9852@CATEGORY_TREE|9850", "attr_groups", "9851");

        // the store's item (of the explorer's catalog) shows the price of its shelf until the web's item, the first target, has one
        String item = "/cynetra/cat_add_mod_item.jsp";
        // The web item 98502 has no price row yet, so the store item shows the 5.00 set on its
        // shelf.
        String first = admin.post(item, "doit", "modify_item", "catalog_id", "9851", "item_id", "98501").body();
        assertTrue(first.contains("value=\"5.00\""), first);
        admin.post(item, "doit", "modify_item", "catalog_id", "9852", "item_id", "98502");
        admin.post(item, "doit", "submit_item_changes", "catalog_id", "9852", "item_id", "98502", "ita_98512", "A-1", "ita_98513", "9.99");

        // saved as shown, it keeps no price of its own and follows the web's
        String shown = admin.post(item, "doit", "modify_item", "catalog_id", "9851", "item_id", "98501").body();
        assertTrue(shown.contains("name=\"ita_98513\"") && shown.contains("value=\"9.99\""), shown);
        // Posting back the inherited 9.99 unchanged must store no price for 98501, so own finds no
        // row and value returns null.
        String saved = admin.post(item, "doit", "submit_item_changes", "catalog_id", "9851", "item_id", "98501", "ita_98512", "A-1",
            "ita_98513", "9.99").body();
        assertTrue(saved.contains("Saved successfully"), saved);
        String own = "select ita_value from tctg_ita_item_attributes where ita_item_id = 98501 and ita_node_id = 98513 and ita_next_version_id = 999999999";
        assertEquals(null, Browser.value(own));
        admin.post(item, "doit", "modify_item", "catalog_id", "9852", "item_id", "98502");
        // Changing the web item's price to 12.50 then shows on the store item, which proves it
        // still follows the web rather than a saved 9.99.
        admin.post(item, "doit", "submit_item_changes", "catalog_id", "9852", "item_id", "98502", "ita_98512", "A-1", "ita_98513", "12.50");
        assertTrue(admin.post(item, "doit", "modify_item", "catalog_id", "9851", "item_id", "98501").body().contains("value=\"12.50\""));

        // its own price wins over the inherited one
        admin.post(item, "doit", "submit_item_changes", "catalog_id", "9851", "item_id", "98501", "ita_98512", "A-1", "ita_98513", "7.00");
        assertEquals("7.00", Browser.value(own));
        shown = admin.post(item, "doit", "modify_item", "catalog_id", "9851", "item_id", "98501").body();
        assertTrue(shown.contains("value=\"7.00\"") && !shown.contains("value=\"12.50\""), shown);
    }

    /**
     * Two catalogs (ids 98n1 and 98n2, n from the prefix's place) on a spec of code (the key) and
     * price and a hierarchy Shelves (98n0, its root 98n00 holding the store's item), both inheriting
     * along the code, an item A-1 in each, and the collection Prices (98n1) holding the price.
     */
    private static void catalogs(String prefix) throws Exception
    {
        // Maps the prefix to the digit n: Inh gives 1, Ref gives 2 and any other prefix gives 5.
        // So Own uses catalogs 9851 and 9852, hierarchy 9850 and root 98500.
        String n = prefix.equals("Inh") ? "1" : prefix.equals("Ref") ? "2" : "5";
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        // The spec id is the same number as the stores catalog and the attribute group, in
        // different tables. Node ids append one more digit, so for n=1 the code node is 98112 and
        // the price node 98113.
        String spec = "98" + n + "1";
        // Both catalogs use the spec and hierarchy 98n0, and only the stores item 98n01 is placed
        // in the root category 98n00. The attribute group holds just the price node, so code
        // values inherit nothing.
        String[] rows = {
            "insert into tctg_spc_specification values (" + spec + ", " + cmp + ", '" + prefix + "Spec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + spec + ", 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + spec + ", 'PRIMARY_KEY', '" + spec + "2', 1, 999999999)",
            "insert into tctg_nod_node values (" + spec + "1, " + spec + ", " + cmp + ", '" + prefix + "Spec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (" + spec + "2, " + spec + ", " + cmp + ", '" + prefix + "Spec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (" + spec + "3, " + spec + ", " + cmp + ", '" + prefix + "Spec/price', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + spec + "2, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + spec + "3, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (" + spec + ", " + spec + "1, " + spec + "2, 0, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (" + spec + ", " + spec + "1, " + spec + "3, 1, 1, 999999999)",
            "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id, ctr_spec_id) values (98" + n
                + "0, " + cmp + ", '" + prefix + "Shelves', 'CATEGORY_TREE', " + obg + ", " + spec + ")",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (98" + n + "00, " + cmp
                + ", 98" + n + "0, null, '" + prefix + "Shelves')",
            "insert into tctg_ctg_catalog values (98" + n + "1, " + cmp + ", '" + prefix + "Stores', 'CATALOG', " + spec + ", 98" + n + "0, " + obg
                + ", " + spec + "2, " + spec + "2, 1, 999999999)",
            "insert into tctg_ctg_catalog values (98" + n + "2, " + cmp + ", '" + prefix + "Web', 'CATALOG', " + spec + ", 98" + n + "0, " + obg
                + ", " + spec + "2, " + spec + "2, 1, 999999999)",
            "insert into tctg_icm_item_category_map values (" + cmp + ", 98" + n + "1, 98" + n + "01, 98" + n + "0, 98" + n + "00, 1, 999999999)",
            "insert into tctg_itm_item values (98" + n + "01, " + cmp + ", 98" + n + "1, 'A-1', 1, 999999999)",
            "insert into tctg_itm_item values (98" + n + "02, " + cmp + ", 98" + n + "2, 'A-1', 1, 999999999)",
            "insert into tctg_agr_attr_group values (98" + n + "1, " + cmp + ", '" + prefix + "Prices', null, 'GENERAL')",
            "insert into tctg_agn_attr_group_node values (98" + n + "1, " + spec + ", " + spec + "3, 'L', 1, 999999999)",
            "insert into tctg_agd_attr_group_detail values (98" + n + "1, " + spec + ", " + spec + "3)"};
        for (String row : rows)
        {
            Browser.update(row);
        }
    }
}
