/*
 * Logs in users built by Browser.addUser with chosen page and object rights, and opens pages as
 * each user would, checking which pages draw the refusal text. An admin session first makes the
 * catalogs, hierarchies, groups and items that the restricted users then reach. hierarchy() runs
 * the ctr_create steps in one session, and concat joins form arrays so one field list can be
 * reused. Fixed numbers such as 9921 and 9941 tie inserted groups and rights to the rows that use
 * them.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** A page the role may not open refuses only its own request: the session's other pages still open. */
class PageRightsTest
{
    /**
     * The refusal text; pages are checked for it as a plain substring.
     */
    private static final String NO_PRIVILEGE = "You do not have privilege to access this page.";

    @Test
    void roleWithTheItemScreensOnlyOpensItemsAgainAndAgainWhileTheLeftPanePolls() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String[] ids = ItemsAndCategoriesTest.catalog(admin, "PrBoots");
        // Fields of the item form; ids holds the catalog, hierarchy and category ids in that
        // order, as they are used here.
        String[] add = {"doit", "add_item", "catalog_id", ids[0], "ctr_id", ids[1], "selected_category", ids[2], "item_id", "-1"};
        admin.post("/cynetra/cat_add_mod_item.jsp", add);
        // Index 1 is the doit value, so the same fields are reused for the submit, with the key
        // attribute ita_91012 appended below.
        add[1] = "submit_add_item";
        admin.post("/cynetra/cat_add_mod_item.jsp", concat(add, "ita_91012", "PR-1"));
        String itemId = Browser.value("select itm_id from tctg_itm_item where itm_catalog_id = " + ids[0] + " and itm_primary_key = 'PR-1'");
        Browser.addUser(9744, "usr_pr_items", "PAGE_OBJ_CTG_LEFT_NAV_PANE__view", "PAGE_OBJ_CATALOG_EXPLORER_SERVER__view", "PAGE_OBJ_ITEM_DATA_ENTRY__view",
            "PAGE_OBJ_CAT_ITEM_LIST__view", "Catalog__list", "Catalog__view_items", "Catalog__summary_items");
        Browser b = new Browser();
        b.login("usr_pr_items", "secret", "acme");
        // Opens the left pane and the catalog explorer first, as the session would before the item
        // screens.
        b.get("/cynetra/ctg_left_nav_pane.jsp?modules=true");
        b.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&doit=DISPLAY_TREE&ctgExplorerId=2&ctgId=-1&ctgName=PrBoots&selId=-1"
            + "&verId=999999999");
        // Two rounds show that the refused requests of the first round still leave the item pages
        // open in the second.
        for (int round = 0; round < 2; round++)
        {
            // the left pane's servers, which the role may not open
            b.get("/utils/alertsServer.jsp");
            b.post("/utils/selectionServer.jsp", "doit", "view");
            b.post("/utils/bookmarkServer.jsp", "my_links_doit", "", "my_links_submenu", "", "my_links_extra", "", "my_links_title", "");
            String item = b.post("/cynetra/item_data_entry.jsp", "doit", "modify_item", "catalog_id", ids[0], "item_id", itemId, "version_id",
                "999999999", "ctr_id", ids[1], "active_tab", "0", "category_id", ids[2]).body();
            assertTrue(item.contains("PR-1") && !item.contains(NO_PRIVILEGE), item);
            // the category's "View items" (one item: opened in the item screen)
            String list = b.post("/cynetra/cat_item_list.jsp", "doit", "get_items", "ctg_id", ids[0], "ctr_id", ids[1], "version_id", "999999999",
                "selected_category", ids[2]).body();
            assertTrue(list.contains("PR-1") && !list.contains(NO_PRIVILEGE), list);
        }
    }

    @Test
    void roleWithTheJobConsoleButNotTheRightPaneOpensItOnTheFirstTryAndIsRefusedOtherPages() throws Exception
    {
        Browser.addUser(9745, "usr_pr_jobs", "PAGE_OBJ_DEFAULT_LAYOUT_SETUP__view", "PAGE_OBJ_SCHEDULE_MAIN_PAGE__view",
            "PAGE_OBJ_JOB_CONSOLE__view", "PAGE_OBJ_SCH_SCHEDULE_STATUS__view");
        Browser b = new Browser();
        // the login opens the application window, whose right pane the role may not open
        assertTrue(b.login("usr_pr_jobs", "secret", "acme").body().contains("src='/cynetra/ccd_enterprise.jsp'"));
        // The job console is the first page opened after the login response. The role holds it, as
        // it holds schedulestatus.jsp, while my_home.jsp is refused.
        String jobs = b.get("/elnerex/job_console.jsp").body();
        assertTrue(jobs.contains("No jobs were found") && !jobs.contains(NO_PRIVILEGE), jobs);
        assertTrue(b.get("/my_home.jsp").body().contains(NO_PRIVILEGE));
        assertTrue(!b.get("/elnerex/schedulestatus.jsp").body().contains(NO_PRIVILEGE));
    }

    @Test
    void roleWithTheJobConsoleOnlySeesNoHierarchyInTheLeftPaneAndIsRefusedItsTree() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        ItemsAndCategoriesTest.catalog(admin, "PrHidden");
        // the request of the hierarchy explorer that a click on a hierarchy of the left pane opens
        String server = "/cynetra/catalogExplorerServer.jsp?catalogType=CATEGORY_TREE&doit=DISPLAY_TREE&ctgExplorerId=2&ctgId=-1"
            + "&ctgName=PrHidden%20tree&selId=-1&verId=999999999";
        // Before the change, the admin sees the hierarchy in the pane and its tree in the
        // explorer, so the refusal below comes from the role.
        assertTrue(admin.get("/cynetra/ctg_left_nav_pane.jsp?modules=true").body().contains("'PrHidden tree'"));
        assertTrue(admin.get(server).body().contains("treeModel.addCategory(0, "));
        // a hierarchy and a catalog in an access control group that the administrator's role is not in
        Browser.update("insert into tsec_obg_object_group (obg_id, obg_company_id, obg_name) select 9921, cmp_id, 'PrKacg'"
            + " from tsec_cmp_company where cmp_code = 'acme'");
        String ctrId = hierarchy(admin, "PrKtree", "9921");
        admin.post("/cynetra/cat_create.jsp");
        // Posts cat_create's steps 0, 1, 3, 4 and 5 in that order: spec 9101, 91013, group 9921,
        // the name and the hierarchy just made.
        for (String[] step : new String[][] {{"0", "9101"}, {"1", "91013"}, {"3", "9921"}, {"4", "PrKcat"}, {"5", ctrId}})
        {
            admin.post("/cynetra/cat_create.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
        }
        String adminPane = admin.get("/cynetra/ctg_left_nav_pane.jsp?modules=true").body();
        // Group 1 captures the first array passed to LeftPaneModuleWindow.show and group 2 the
        // second; each [^\]]* stops at the first closing bracket.
        java.util.regex.Matcher lists = java.util.regex.Pattern.compile("LeftPaneModuleWindow\\.show\\(\\[([^\\]]*)\\], \\[([^\\]]*)\\]")
            .matcher(adminPane);
        // The catalog appears in the first list and the hierarchy in the second.
        assertTrue(lists.find() && lists.group(1).contains("'PrKcat'") && lists.group(2).contains("'PrKtree'"), adminPane);
        Browser.addUser(9891, "usr_pr_no_hierarchy", "PAGE_OBJ_JOB_CONSOLE__view");
        Browser b = new Browser();
        b.login("usr_pr_no_hierarchy", "secret", "acme");
        String pane = b.get("/cynetra/ctg_left_nav_pane.jsp?modules=true").body();
        // Both lists are empty for a role that has only the job console right.
        assertTrue(pane.contains("LeftPaneModuleWindow.show([], [], "), pane);
        String tree = b.get(server).body();
        assertTrue(tree.contains("ctgExplorer.showError(\"" + NO_PRIVILEGE + "\");") && !tree.contains("addCategory"), tree);
    }

    @Test
    void roleWithHierarchyRightsInAnotherGroupThanItsDefaultAddsACategoryFromTheExplorerOnThatGroupsHierarchy() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        ItemsAndCategoriesTest.catalog(admin, "PrAddSpec");
        Browser.update("insert into tsec_obg_object_group (obg_id, obg_company_id, obg_name) select 9941, cmp_id, 'PrAddAcg'"
            + " from tsec_cmp_company where cmp_code = 'acme'");
        String ctrId = hierarchy(admin, "PrAddTree", "9941");
        // The root is the hierarchy's category with no parent.
        String root = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + ctrId + " and cat_parent_id is null");
        // the role's screens are in its default group, its hierarchy rights in the hierarchy's
        Browser.addUser(9942, "usr_pr_add_category", "PAGE_OBJ_CTG_LEFT_NAV_PANE__view", "PAGE_OBJ_CATALOG_EXPLORER_SERVER__view",
            "PAGE_OBJ_CATEGORY_DATA_ENTRY__view");
        for (String right : new String[] {"Hierarchy__list", "Hierarchy__view_hierarchy_nodes", "Hierarchy__add_hierarchy_nodes"})
        {
            // Each right is granted to role 9942 in group 9941, apart from the screen rights given
            // through addUser.
            Browser.update("insert into tsec_rac_role_access (rac_company_id, rac_role_id, rac_obg_id, rac_oac_name) select obg_company_id,"
                + " 9942, obg_id, '" + right + "' from tsec_obg_object_group where obg_id = 9941");
        }
        Browser b = new Browser();
        b.login("usr_pr_add_category", "secret", "acme");
        assertTrue(b.get("/cynetra/ctg_left_nav_pane.jsp?modules=true").body().contains("'PrAddTree'"));
        String tree = b.get("/cynetra/catalogExplorerServer.jsp?catalogType=CATEGORY_TREE&doit=DISPLAY_TREE&ctgExplorerId=2&ctgId=-1"
            + "&ctgName=PrAddTree&selId=-1&verId=999999999").body();
        assertTrue(tree.contains("ctgExplorer.security.addCategories = true;"), tree);
        // the root's Add category, saved
        String form = b.get("/cynetra/category_data_entry.jsp?ctr_id=" + ctrId + "&add_parent_id=" + root
            + "&cat_add_type=ad&version_id=999999999&doit=new_category&quantity=1").body();
        // The hidden name field is pulled out with replaceAll. (?s) lets .* cross lines, so the
        // whole body is replaced by the captured value, and a body without the field would be
        // posted whole.
        String saved = b.post("/dalvania/renderer.jsp", "type", "content/CategoryDataEntryScreen", "name",
            form.replaceAll("(?s).*<input type=hidden name=name value=\"([^\"]*)\">.*", "$1"), "cat_new_name", "PrAdded", "doit",
            "submit_add_category", "ita_91012", "PRA", "ita_91013", "", "ita_91014", "").body();
        assertTrue(saved.contains("Category saved"), saved);
        // The new category sits directly under the root.
        assertEquals(root, Browser.value("select cat_parent_id from tctg_cat_category where cat_ctr_id = " + ctrId + " and cat_name = 'PrAdded'"));
    }

    /** A hierarchy on spec 9101 made in the access control group through ctr_create's steps; its id. */
    private static String hierarchy(Browser admin, String name, String group) throws Exception
    {
        // Step i of ctr_create takes steps[i]: the name, "false", spec 9101, 91012, -1,
        // CATEGORY_TREE and the group.
        String[] steps = {name, "false", "9101", "91012", "-1", "CATEGORY_TREE", group};
        admin.post("/cynetra/ctr_create.jsp");
        for (int i = 0; i < steps.length; i++)
        {
            admin.post("/cynetra/ctr_create.jsp", "sbm_step", "" + i, "sbm_doit", "select", "sbm_value", steps[i]);
        }
        // Looked up by name and group, so the same name in another group does not match.
        return Browser.value("select ctr_id from tctg_ctr_category_tree where ctr_name = '" + name + "' and ctr_object_group_id = " + group);
    }

    private static String[] concat(String[] a, String... b)
    {
        // copyOf keeps a and pads with nulls to the full length, and arraycopy then fills the
        // padding with b. For example, a of 10 and b of 2 give 12 entries, with b at 10 and 11.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
