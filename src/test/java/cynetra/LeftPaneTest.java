package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The left pane of the application window: catalog explorer, selections, alerts bar, last visited pages and bookmarks. */
class LeftPaneTest
{
    @Test
    void explorerListsTheCatalogsShowsCategoriesWithItemCountsAndOpensTheItemScreen() throws Exception
    {
        Browser b = admin();
        String[] ids = catalogs(b, "LpA");
        String pane = b.get("/cynetra/ctg_left_nav_pane.jsp").body();
        assertTrue(b.get("/cynetra/ccd_enterprise.jsp").body().contains("src='/cynetra/ctg_left_nav_pane.jsp'"));
        assertTrue(pane.contains("<frame name=leftfrm frameborder=0 src='/cynetra/ctg_left_nav_pane.jsp?modules=true'>"), pane);
        String modules = b.get("/cynetra/ctg_left_nav_pane.jsp?modules=true").body();
        for (String script : new String[] {"/js/catalogExplorer.jsp", "/js/LeftPaneCatalogExplorer.jsp", "/js/menu.jsp",
            "/js/selectionsModule.jsp", "/js/customPages.jsp", "/js/includefiles/js/alertsModule_js_include.jsp", "/js/LeftPaneModuleWindow.js"})
        {
            assertTrue(modules.contains("<script src='" + script + "'>"), script);
        }
        assertTrue(modules.contains("'LpA Shoes', 'LpA Boots'") || modules.contains("'LpA Boots', 'LpA Shoes'"), modules);
        assertTrue(modules.contains("'LpA Tree'"), modules);
        // a click on an item opens it in the item screen of the right frame
        assertTrue(modules.contains("<form method=post name=modifyitemindataentryscreen_webaction_form action='/cynetra/item_data_entry.jsp'"
            + " target=rightframe>"), modules);

        String server = "/cynetra/catalogExplorerServer.jsp?catalogType=CATALOG&ctgExplorerId=0&ctgId=-1&ctrId=-1&selId=-1&verId=999999999"
            + "&ctgName=LpA+Boots";
        String tree = b.get(server).body();
        assertTrue(tree.contains("ctgExplorer.security.addItems = true;"), tree);
        assertTrue(tree.contains("treeModel.addCategory(0, " + ids[3] + ", \"LpA Tree\""), tree);
        String root = b.get(server + "&doit=BROWSE_CATEGORY&catId=" + ids[3]).body();
        assertTrue(root.contains("treeModel.addCategory(" + ids[3] + ", " + ids[2] + ", \"Winter\", \"Winter\", \"Winter\", 1, false);"), root);
        // a category's Refresh posts the browse form (after the explorer's table, so its fields are its own) and gets the tree anew
        assertTrue(b.get("/js/catalogExplorer.jsp").body().contains("res += \"</table>\";\n        res += browseToPathForm;"));
        String refreshed = b.get(server + "&doit=BROWSE_TO_CATEGORY_PATH&path=LpA+Tree").body();
        assertTrue(refreshed.contains("ctgExplorer.newTree();") && refreshed.contains("\"LpA Tree\""), refreshed);
        // Add item of the category's menu opens the item screen with the category, catalog and hierarchy
        assertTrue(b.get("/js/menu.jsp").body().contains("\"/cynetra/item_data_entry.jsp?\" +\n        \"doit=add_item&category_id=\" + catId"
            + " + \"&catalog_id=\" + ctgExplorer.tree.ctgId + \"&category_tree_id=\" + ctgExplorer.tree.ctrId"));
        String item = b.get("/cynetra/item_data_entry.jsp?doit=add_item&category_id=" + ids[2] + "&catalog_id=" + ids[0]
            + "&category_tree_id=" + ids[1] + "&quantity=1").body();
        assertTrue(item.contains("LpA Boots") && !item.contains("/utils/error.jsp"), item);
    }

    @Test
    void selectionsAreListedAndTheirMenuOpensOneForEditing() throws Exception
    {
        Browser b = admin();
        String[] ids = catalogs(b, "LpS");
        for (String name : new String[] {"LpS One", "LpS Two"})
        {
            String page = b.post("/cynetra/cat_browse_select.jsp", "doit", "new", "selection_id", "", "selection_name", "", "ctg_id", "",
                "ctg_version", "").body();
            for (String value : new String[] {ids[0], "999999999", "1", ids[1]})
            {
                page = SearchAndSelectionPagesTest.step(b, "/cynetra/cat_browse_select.jsp", page, value);
            }
            b.post("/cynetra/cat_browse_select.jsp", "selection_name", name, "selection_id", "-1", "recenter_on", ids[3], "cat_id", "",
                "added_item_ids", "", "removed_item_ids", "", "action", "", "refocus_ids", ids[3], "doit", "save", "sequence",
                field(page, "sequence"), "unassigned_item_count", "0", "sBackLink", "", "cat_name", "", "recursive_category_selection", "on");
        }
        String list = b.get("/utils/selectionServer.jsp").body();
        Matcher sel = Pattern.compile("new Selection\\((\\d+), " + ids[0] + ",  \\d+,  999999999, \\\\'LpS Two\\\\',  \\\\'STATICSELECTION\\\\',  true, true\\)")
            .matcher(list);
        assertTrue(sel.find() && list.contains("LpS One"), list);
        // the menu's Edit posts the selection form of selectionsModule.jsp to the static selection editor
        String edit = b.post("/cynetra/cat_browse_select.jsp", "doit", "edit", "selection_name", "LpS Two", "selection_id", sel.group(1),
            "ctg_id", ids[0], "ctg_version", "999999999").body();
        assertTrue(edit.contains("name='selection_name' value='LpS Two'"), edit);
    }

    @Test
    void anAlertThatASubscriptionMatchesIsCountedInTheBarAndPreviewed() throws Exception
    {
        Browser b = admin();
        String userId = Browser.value("select scu_user_id from tsec_scu_user where scu_username = 'Admin' and scu_company_id > 1");
        String[] steps = {"2", "4", "", "Left pane data sources", "", userId};
        for (int step = 0; step < steps.length; step++)
        {
            b.post("/alerts/subs_alerts.jsp", "sbm_step", "" + step, "sbm_doit", "select", "sbm_value", steps[step]);
        }
        b.post("/dalvetix/data_source_create.jsp", "doit", "new_source");
        for (String[] step : new String[][] {{"0", "LpUploads"}, {"1", "PUSH_WWW"}, {"2", "-"}})
        {
            b.post("/dalvetix/data_source_create.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
        }
        String bar = "";
        for (int i = 0; i < 50 && !bar.contains("AlertsModule.instance.preview(\\'INF\\', \\'Data source\\')"); i++)
        {
            Thread.sleep(200);
            bar = b.get("/utils/alertsServer.jsp").body();
        }
        assertTrue(bar.contains("window.parent.AlertsModule.instance") && bar.contains("preview(\\'INF\\', \\'Data source\\')"), bar);
        String preview = b.get("/alerts/alerts_display.jsp?alert_level=INF&alert_group_id=Data+source").body();
        assertTrue(preview.contains("Data source added: LpUploads"), preview);
    }

    @Test
    void visitedPagesHandTheirLinksAndABookmarkIsAddedAndListed() throws Exception
    {
        Browser b = admin();
        String page = null;
        for (String path : new String[] {"/alerts/aud_search.jsp", "/administration/adm_db_query_detail.jsp", "/cynetra/selections_console.jsp"})
        {
            page = b.get(path).body();
            assertTrue(page.contains("leftfrm.LastVisitedModule.instance.addLink('") && page.contains("href=\\\"" + path + "\\\""), path);
        }
        String pageId = page.replaceAll("(?s).*page_bookmark_mylinks_submenu_id = '([^']*)'.*", "$1");
        String marks = b.post("/utils/bookmarkServer.jsp", "my_links_doit", "add", "my_links_submenu", pageId, "my_links_extra", "",
            "my_links_title", "").body();
        assertTrue(marks.contains("window.parent.BookMarks.instance") && marks.contains("href=\\'/cynetra/selections_console.jsp\\'"), marks);
        assertEquals(pageId, Browser.value("select lnk_link from tsec_lnk_mylinks where lnk_link = '" + pageId + "'"));
    }

    @Test
    void hideLeftNavigationPaneSettingHidesThePaneOnTheApplicationWindow() throws Exception
    {
        Browser b = admin();
        b.get("/administration/user_settings.jsp?doit=submit_just_one&property_to_submit=HIDE_LEFT_NAV_PANE&property_to_submit_value=true");
        String hidden = b.get("/utils/ccdMain.jsp").body();
        assertTrue(hidden.contains("<body onLoad=\"hideLeftNavPane()\">") && hidden.contains("CheckBoxMenuItem('Hide left', true"), hidden);
        assertTrue(hidden.contains("var contentframe = trigoframe;\n        if (contentframe != null)\n        {\n            var contentframeset"));
        b.get("/administration/user_settings.jsp?doit=submit_just_one&property_to_submit=HIDE_LEFT_NAV_PANE&property_to_submit_value=false");
        assertTrue(!b.get("/utils/ccdMain.jsp").body().contains("hideLeftNavPane()\">"));
    }

    private static Browser admin() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        return b;
    }

    /** A hierarchy "&lt;prefix&gt; Tree" with the category Winter holding one item, and the catalogs "&lt;prefix&gt; Boots" and "&lt;prefix&gt; Shoes" on it: the ids of the Boots catalog, the hierarchy, Winter and the hierarchy's root category. */
    private static String[] catalogs(Browser b, String prefix) throws Exception
    {
        int spec = prefix.equals("LpA") ? 9951 : 9961;
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        for (String sql : new String[] {"insert into tctg_spc_specification values (" + spec + ", " + cmp + ", '" + prefix + "Spec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + spec + ", 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (" + spec + ", 'PRIMARY_KEY', '" + spec + "2', 1, 999999999)",
            "insert into tctg_nod_node values (" + spec + "1, " + spec + ", " + cmp + ", '" + prefix + "Spec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (" + spec + "2, " + spec + ", " + cmp + ", '" + prefix + "Spec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (" + spec + "2, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (" + spec + ", " + spec + "1, " + spec + "2, 0, 1, 999999999)"})
        {
            Browser.update(sql);
        }
        String[] tree = {prefix + " Tree", "false", "" + spec, spec + "2", "-1", "CATEGORY_TREE", "1"};
        b.post("/cynetra/ctr_create.jsp");
        for (int i = 0; i < tree.length; i++)
        {
            b.post("/cynetra/ctr_create.jsp", "sbm_step", "" + i, "sbm_doit", "select", "sbm_value", tree[i]);
        }
        String ctrId = Browser.value("select ctr_id from tctg_ctr_category_tree where ctr_name = '" + prefix + " Tree'");
        for (String name : new String[] {prefix + " Boots", prefix + " Shoes"})
        {
            b.post("/cynetra/cat_create.jsp");
            for (String[] step : new String[][] {{"0", "" + spec}, {"1", spec + "2"}, {"3", "1"}, {"4", name}, {"5", ctrId}})
            {
                b.post("/cynetra/cat_create.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
            }
        }
        String ctgId = Browser.value("select ctg_id from tctg_ctg_catalog where ctg_name = '" + prefix + " Boots'");
        String root = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + ctrId + " and cat_parent_id is null");
        String blank = b.post("/cynetra/category_attr.jsp", "doit", "new_category", "ctr_id", ctrId, "add_parent_id", root).body();
        String catId = blank.replaceAll("(?s).*<input type=hidden name=category_id value='(\\d+)'>.*", "$1");
        b.post("/cynetra/category_attr.jsp", "doit", "submit_add_category", "ctr_id", ctrId, "category_id", catId, "add_parent_id", root,
            "category_added", "true", "cat_new_name", "Winter", "ita_" + spec + "2", "Winter");
        String[] item = {"doit", "add_item", "catalog_id", ctgId, "ctr_id", ctrId, "selected_category", catId, "item_id", "-1"};
        b.post("/cynetra/cat_add_mod_item.jsp", item);
        item[1] = "submit_add_item";
        b.post("/cynetra/cat_add_mod_item.jsp", concat(item, "ita_" + spec + "2", prefix + "-1"));
        return new String[] {ctgId, ctrId, catId, root};
    }

    private static String field(String page, String name)
    {
        return page.replaceAll("(?s).*name=" + name + " value='?([^'> ]*)'?>.*", "$1");
    }

    private static String[] concat(String[] a, String... b)
    {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
