/*
 * Checks that catalog access privileges a role is granted on the privilege page limit which item
 * attributes the item form and bulk edit show and store. Each test uses the admin's pages to build
 * a fresh catalog with one item. It then creates attribute collections that each hold one node of
 * spec 9101, and grants a new role privileges on some of them. Next it logs in as that role and
 * posts to the item pages, after its session has displayed the catalog's tree in the explorer. The
 * assertions read the page bodies and the stored values through labelAndSize.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** Catalog access privileges by role on the item form: a role sees and edits only the collections granted to it. */
class ItemAccessPrivilegesTest
{
    @Test
    void roleSeesOnlyTheGrantedCollectionsAttributes() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // The item gets label "Ankle boot" on node 91013 and size "40" on node 91014. The returned
        // array holds the catalog, hierarchy and item ids in that order.
        String[] ids = catalogWithItem(admin, "AccBoots", "A-1", "Ankle boot", "40");
        String ctgId = ids[0], ctrId = ids[1], itemId = ids[2];
        // Only the labels collection is granted below. The sizes collection on node 91014 gets no
        // privilege for this role, so its id is not kept.
        String labels = collection(admin, "acc_Labels", "91013");
        collection(admin, "acc_Sizes", "91014");

        // the role is granted the labels, editable, on the privilege page
        Browser.addUser(9871, "usr_acc_clerk", "PAGE_OBJ_MENU_RIGHT_PANE__view", "PAGE_OBJ_CAT_ADD_MOD_ITEM__view", "PAGE_OBJ_CATALOG_EXPLORER_SERVER__view",
            "Catalog__view_items", "Catalog__modify_items");
        // The save_access post that follows names no catalog or role; those are given only in this
        // edit_access post of the same admin session, so the two posts must keep this order.
        admin.post("/administration/ctg_access_prv.jsp", "doit", "edit_access", "catalogid", ctgId, "roleid", "9871", "rolename", "usr_acc_clerk");
        // The permissions value is matched by position to the comma list in attribs, so here the
        // single "E" applies to the labels collection.
        String saved = admin.post("/administration/ctg_access_prv.jsp", "doit", "save_access", "attribs", labels, "permissions", "E").body();
        assertTrue(saved.contains("Catalog access privileges successfully created"), saved);

        Browser clerk = new Browser();
        clerk.login("usr_acc_clerk", "secret", "acme");
        // The clerk's session displays the catalog's tree before the item form is posted, as every
        // clerk in these tests does.
        clerk.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=1&doit=DISPLAY_TREE&ctgId=" + ctgId + "&ctrId=" + ctrId);
        String form = clerk.post("/cynetra/cat_add_mod_item.jsp", "doit", "modify_item", "catalog_id", ctgId, "item_id", itemId).body();
        // The label input must carry the stored value. Neither the size row's caption nor the
        // 91014 input may appear, because the role holds no privilege on the sizes collection.
        assertTrue(form.contains("name=\"ita_91013\" value=\"Ankle boot\"") && !form.contains("<td nowrap>size</td>")
            && !form.contains("name=\"ita_91014\""), form);
        // a posted value of an attribute the role may not see is not taken
        String changed = clerk.post("/cynetra/cat_add_mod_item.jsp", "doit", "submit_item_changes", "catalog_id", ctgId, "item_id", itemId,
            "ita_91013", "Tall boot", "ita_91014", "99").body();
        // The posted 99 for node 91014 must not reach the store even though the save reports
        // success.
        assertTrue(changed.contains("Saved successfully"), changed);
        // labelAndSize orders by node id, so "Tall boot|40" means the label 91013 was changed and
        // the size 91014 kept its 40.
        assertEquals("Tall boot|40", labelAndSize(itemId));

        // the administrator's role has no privileges on the catalog: every attribute
        String all = admin.post("/cynetra/cat_add_mod_item.jsp", "doit", "modify_item", "catalog_id", ctgId, "item_id", itemId).body();
        // The admin sees both inputs, with the label the clerk saved and the size unchanged at 40.
        assertTrue(all.contains("name=\"ita_91013\" value=\"Tall boot\"") && all.contains("name=\"ita_91014\" value=\"40\""), all);
    }

    @Test
    void bulkEditTakesOnlyTheAttributesTheRoleMayEdit() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // The collection names differ from those of the first test because collection() looks up
        // the new group's id by its name.
        String[] ids = catalogWithItem(admin, "Acc93801", "B-1", "Boot", "41");
        String ctgId = ids[0], ctrId = ids[1], itemId = ids[2];
        String labels = collection(admin, "acc_93801_Labels", "91013");
        String sizes = collection(admin, "acc_93801_Sizes", "91014");

        // the role edits the labels and only views the sizes
        Browser.addUser(93801, "usr_93801_clerk", "PAGE_OBJ_MENU_RIGHT_PANE__view", "PAGE_OBJ_CAT_BULK_EDIT__view", "PAGE_OBJ_CATALOG_EXPLORER_SERVER__view",
            "Catalog__view_items", "Catalog__modify_items");
        admin.post("/administration/ctg_access_prv.jsp", "doit", "edit_access", "catalogid", ctgId, "roleid", "93801", "rolename", "usr_93801_clerk");
        // Positional pairing gives labels the "E" and sizes the "V".
        String saved = admin.post("/administration/ctg_access_prv.jsp", "doit", "save_access", "attribs", labels + "," + sizes,
            "permissions", "E,V").body();
        assertTrue(saved.contains("Catalog access privileges successfully created"), saved);

        Browser clerk = new Browser();
        clerk.login("usr_93801_clerk", "secret", "acme");
        clerk.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=1&doit=DISPLAY_TREE&ctgId=" + ctgId + "&ctrId=" + ctrId);
        // Bulk edit fields are named ita_<row>_<node>. Row 1 is the only id in
        // pipe_delim_item_ids, so the key, label and size all belong to item B-1.
        String changed = clerk.post("/cynetra/cat_bulk_edit.jsp", "doit", "bulk_edit_submit", "catalog_id", ctgId, "category_tree_id", ctrId,
            "pipe_delim_item_ids", itemId, "ita_1_91012", "B-1", "ita_1_91013", "High boot", "ita_1_91014", "99").body();
        // "High boot|41" shows that the label edit was taken and the posted size 99 was dropped,
        // because the role may only view sizes. The response body is passed as the failure
        // message.
        assertEquals("High boot|41", labelAndSize(itemId), changed);
    }

    /** A general attribute collection of the name holding the attribute of EntSpec; its id. */
    private static String collection(Browser admin, String name, String nodeId) throws Exception
    {
        // The group is saved with grp_id -1 under the given name. Its id is then read back from
        // the table by that name.
        admin.post("/pelbedex/attribute_group.jsp", "doit", "save", "grp_id", "-1", "grp_name", name, "grp_desc", "", "grp_type", "GENERAL");
        String id = Browser.value("select agr_attr_group_id from tctg_agr_attr_group where agr_attr_group_name = '" + name + "'");
        // The static selection adds exactly one node, nodeId, under spec 9101 to the group. The
        // start and max-result pairs ask for the first ten specs and nodes.
        admin.post("/cynetra/attributeGroupServer.jsp", "doit", "ADD", "attr_group_id", id, "spec_start", "0", "spec_max_res", "10",
            "node_start", "0", "node_max_res", "10", "attribute_selection",
            "<attributeSelection type='static'><spec id='9101'><node id='" + nodeId + "'/></spec></attributeSelection>");
        return id;
    }

    /** A catalog of the name with one item of the key, label and size added on the item form: catalog, hierarchy and item id. */
    private static String[] catalogWithItem(Browser admin, String name, String key, String label, String size) throws Exception
    {
        // As used here, the helper's array gives the catalog id at index 0, the hierarchy id at 1
        // and a category id at 2.
        String[] ids = ItemsAndCategoriesTest.catalog(admin, name);
        // These parameters are shared by both posts. The category is where the item is placed, and
        // item_id -1 marks an item not yet stored.
        String[] add = {"catalog_id", ids[0], "ctr_id", ids[1], "selected_category", ids[2], "item_id", "-1"};
        // add_item opens the form in the session before submit_add_item posts the values on the
        // next line.
        admin.post("/cynetra/cat_add_mod_item.jsp", concat(add, "doit", "add_item"));
        // The key goes on node 91012, and the item id is later found by this key through
        // itm_primary_key.
        admin.post("/cynetra/cat_add_mod_item.jsp", concat(add, "doit", "submit_add_item", "ita_91012", key, "ita_91013", label, "ita_91014", size));
        return new String[] {ids[0], ids[1],
            Browser.value("select itm_id from tctg_itm_item where itm_catalog_id = " + ids[0] + " and itm_primary_key = '" + key + "'")};
    }

    /** The item's current label and size, joined by '|'. */
    private static String labelAndSize(String itemId) throws Exception
    {
        // listagg joins the two attribute values in node id order, so the label 91013 comes before
        // the size 91014. If only one row matches, the string holds that one value with no '|'.
        return Browser.value("select listagg(ita_value, '|') within group (order by ita_node_id) from tctg_ita_item_attributes"
            + " where ita_item_id = " + itemId + " and ita_node_id in (91013, 91014) and ita_next_version_id = 999999999");
    }

    /**
     * Returns a new array with a's elements followed by b's, leaving both inputs unchanged. For
     * example, {"doit","x"} with ("k","v") gives {"doit","x","k","v"}.
     */
    private static String[] concat(String[] a, String... b)
    {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
