package administration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import org.junit.jupiter.api.Test;

class DatabasePagesTest
{
    @Test
    void analyseTablesAndSearchADataEntryView() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String tables = admin.get("/administration/analyze_db.jsp").body();
        assertTrue(tables.contains("value='TSEC_SCU_USER'") && tables.contains("value='PLAN_TABLE'"), tables);
        String analysed = admin.post("/administration/analyze_db.jsp", "table_names", "TSEC_SCU_USER", "table_names",
            "TSEC_CMP_COMPANY").body();
        assertTrue(analysed.contains("Analyze Table Successful. 2 Table(s) Analyzed."), analysed);
        assertTrue(admin.post("/administration/analyze_db.jsp", "table_names", "NO_SUCH_TABLE").body().contains("Analyze fail"));

        DBContext db = new DBContext();
        try
        {
            db.executeUpdate("insert into tctg_spc_specification (spc_id, spc_company_id, spc_name, spc_version_id, spc_next_version_id) values (5, 2, 'Shirt spec', 1, 999999999)");
            db.executeUpdate("insert into tctg_nod_node (nod_id, nod_spec_id, nod_company_id, nod_name, nod_type, nod_version_id, nod_next_version_id) values (11, 5, 2, 'Colour', 'STRING', 1, 999999999)");
            db.executeUpdate("insert into tctg_nod_node (nod_id, nod_spec_id, nod_company_id, nod_name, nod_type, nod_version_id, nod_next_version_id) values (12, 5, 2, 'Size', 'STRING', 1, 999999999)");
            db.executeUpdate("insert into tctg_agd_attr_group_detail values (3, 5, 11), (3, 5, 12)");
            db.executeUpdate("insert into tctg_etp_entry_tabbed_pane (etp_company_id, etp_tab_id, etp_tab_name, etp_view_id)"
                + " values (2, 1, 'Main tab', 7)");
            db.executeUpdate("insert into tctg_tpa_tabbed_pane_attr values (2, 1, 3)");
        }
        finally
        {
            db.cleanUp();
        }
        String found = admin.post("/administration/data_entry_view_search.jsp", "viewId", "7", "doit", "search",
            "searchStr", "col").body();
        assertTrue(found.contains("<td>Main tab</td><td>Colour</td>") && found.contains(">Shirt spec</a>")
            && !found.contains(">Size<"), found);
    }
}
