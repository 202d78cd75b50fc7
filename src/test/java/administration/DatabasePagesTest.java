/*
 * Exercises database pages as administrator: analyze_db lists and analyzes tables, blob_size_dist
 * groups docstore file sizes by path prefix, adm_db_query_detail shows a stored query and an
 * explain plan, and data_entry_view_search finds a view's attributes by name. A user without the
 * search page's view right is refused. Test rows for company 2 are inserted through a DBContext
 * that is cleaned up in finally. A second test checks that analyze_db offers no table or index
 * checkbox twice.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import org.junit.jupiter.api.Test;

class DatabasePagesTest
{
    @Test
    void analyseTablesBlobSizesQueryDetailAndDataEntryViewSearch() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String tables = admin.get("/administration/analyze_db.jsp").body();
        assertTrue(tables.contains("value='TSEC_SCU_USER'") && tables.contains("value='PLAN_TABLE'"), tables);
        String analysed = admin.post("/administration/analyze_db.jsp", "table_names", "TSEC_SCU_USER", "table_names",
            "TSEC_CMP_COMPANY").body();
        assertTrue(analysed.contains("Analyze Table Successful. 2 Table(s) Analyzed."), analysed);
        // An unknown table name must produce a failure message rather than a success count.
        assertTrue(admin.post("/administration/analyze_db.jsp", "table_names", "NO_SUCH_TABLE").body().contains("Analyze fail"));

        DBContext db = new DBContext();
        try
        {
            db.executeUpdate("insert into tctg_spc_specification (spc_id, spc_company_id, spc_name, spc_version_id, spc_next_version_id) values (90005, 2, 'Shirt spec', 1, 999999999)");
            db.executeUpdate("insert into tctg_nod_node (nod_id, nod_spec_id, nod_company_id, nod_name, nod_type, nod_version_id, nod_next_version_id) values (90011, 90005, 2, 'Colour', 'STRING', 1, 999999999)");
            db.executeUpdate("insert into tctg_nod_node (nod_id, nod_spec_id, nod_company_id, nod_name, nod_type, nod_version_id, nod_next_version_id) values (90012, 90005, 2, 'Size', 'STRING', 1, 999999999)");
            // Attribute group 3 gets both nodes, and the tab inserted below shows group 3 in view
            // 7.
            db.executeUpdate("insert into tctg_agd_attr_group_detail values (3, 90005, 90011), (3, 90005, 90012)");
            db.executeUpdate("insert into tctg_etp_entry_tabbed_pane (etp_company_id, etp_tab_id, etp_tab_name, etp_view_id)"
                + " values (2, 90001, 'Main tab', 7)");
            db.executeUpdate("insert into tctg_tpa_tabbed_pane_attr (tpa_company_id, tpa_tab_id, tpa_attr_group_id) values (2, 90001, 3)");
            // Each X'..' literal holds that many zero bytes, giving files of 100, 300, 50 and 1
            // bytes.
            db.executeUpdate("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path, dfl_content) values"
                + " (2, '/sized/a/x.js', X'" + "00".repeat(100) + "'), (2, '/sized/a/y.js', X'" + "00".repeat(300) + "'),"
                + " (2, '/sized/b/z.txt', X'" + "00".repeat(50) + "'), (2, '/sized/top.txt', X'00')");
        }
        finally
        {
            db.cleanUp();
        }
        String sizes = admin.post("/administration/blob_size_dist.jsp", "doit", "list", "cmp", "2", "max_slash_levels", "3",
            "doc_path_like", "/sized/%").body();
        // Width attributes are removed so each cell compares as a plain <td>.
        String cells = sizes.replaceAll("<td width=\\d+%>", "<td>");
        // /sized sums all four files: 100+300+50+1 = 451, and 451/4 = 112.75. /sized/a has 400
        // over 2 files, average 200. /sized/b has 50 over 1. File names such as top.txt never
        // appear as rows.
        assertTrue(cells.contains("<td>/sized</td><td>451</td><td>4</td><td>112.75</td>")
            && cells.contains("<td>/sized/a</td><td>400</td><td>2</td><td>200</td>")
            && cells.contains("<td>/sized/b</td><td>50</td><td>1</td><td>50</td>") && !cells.contains("top.txt"), sizes);

        String named = admin.get("/administration/adm_db_query_detail.jsp?query_id=15&args=1").body();
        // With args=1, the first placeholder is shown filled with '1', escaped as &#39;1&#39;,
        // while the second stays as ?.
        assertTrue(named.contains("where rac_obg_id = &#39;1&#39; and rac_company_id = ?"), named);
        String plan = admin.post("/administration/adm_db_query_detail.jsp", "doit", "explain", "selectString",
            "select cmp_code from tsec_cmp_company where cmp_id = 2").body();
        assertTrue(plan.contains("<th nowrap align=left>PLAN</th>") && plan.contains("CMP_ID = 2"), plan);

        String found = admin.post("/administration/data_entry_view_search.jsp", "viewId", "7", "doit", "search",
            "searchStr", "col").body();
        // Searching "col" matches Colour but not Size, and each hit shows its tab and spec name.
        assertTrue(found.contains("<td>Main tab</td><td>Shirt spec</td>") && found.contains("'Shirt spec/Colour')\">Colour</a>")
            && !found.contains(">Size<"), found);

        // a user whose role lacks the page's view right gets no search results
        Browser.addUser(93103, "usr_93103", "PAGE_OBJ_MY_HOME__view");
        Browser user = new Browser();
        user.login("usr_93103", "secret", "acme");
        String refused = user.post("/administration/data_entry_view_search.jsp", "viewId", "7", "doit", "search",
            "searchStr", "col").body();
        assertTrue(refused.contains("You do not have privilege to access this page.") && !refused.contains("Shirt spec"), refused);
    }

    @Test
    void analyzeDbListsEveryTableAndIndexOnce() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String page = admin.get("/administration/analyze_db.jsp").body();
        // Matches each checkbox's name and value. The whole match is the key, so the same name
        // appearing once as a table and once as an index counts as two entries.
        java.util.regex.Matcher box = java.util.regex.Pattern.compile("name='(table|index)_names' value='([^']+)'").matcher(page);
        java.util.Set<String> seen = new java.util.HashSet<>();
        while (box.find())
        {
            // HashSet.add returns false for a repeat, which fails the test and names the
            // duplicate.
            assertTrue(seen.add(box.group()), box.group());
        }
        // More than two entries, so an empty or near-empty list cannot pass.
        assertTrue(seen.size() > 2, page);
    }
}
