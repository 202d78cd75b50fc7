package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import common.appsvr.Browser;

/** The catalog access console: the catalogs' privileges by role, each row's Edit (ctg_access_prv) and Delete. */
class CatalogAccessConsoleTest
{
    private static final String CONSOLE = "/administration/ctg_access_console.jsp";

    @Test
    void listsEditsAndDeletesCatalogPrivileges() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String company = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        Browser.update("insert into tctg_spc_specification (spc_id, spc_company_id, spc_name, spc_version_id, spc_next_version_id) values (9741, "
            + company + ", 'cac spec', 1, 999999999)");
        Browser.update("insert into tctg_ctg_catalog (ctg_id, ctg_company_id, ctg_name, ctg_type, ctg_spec_id, ctg_ctr_id, ctg_object_group_id,"
            + " ctg_version_id, ctg_next_version_id) select 9741, " + company + ", 'cac_catalog', 'CATALOG', 9741, -1, min(obg_id), 1, 999999999"
            + " from tsec_obg_object_group where obg_company_id = " + company);
        String[] collections = new String[2];
        for (int i = 0; i < 2; i++)
        {
            String name = i == 0 ? "cac_Prices" : "cac_Sizes";
            admin.post("/pelbedex/attribute_group.jsp", "doit", "save", "grp_id", "-1", "grp_name", name, "grp_desc", "", "grp_type", "GENERAL");
            collections[i] = Browser.value("select agr_attr_group_id from tctg_agr_attr_group where agr_attr_group_name = '" + name + "'");
            String role = i == 0 ? "cac_buyer" : "cac_clerk";
            Browser.update("insert into tsec_rol_role (rol_role_id, rol_company_id, rol_role_name) values (" + (9746 + i) + ", " + company + ", '" + role + "')");
            admin.post("/administration/ctg_access_prv.jsp", "doit", "edit_access", "catalogid", "9741", "roleid", "" + (9746 + i), "rolename", role);
            admin.post("/administration/ctg_access_prv.jsp", "doit", "save_access", "attribs", collections[i], "permissions", i == 0 ? "E" : "V");
        }

        // Security > Access privileges links the console, which lists both
        assertTrue(admin.get("/administration/access_parent.jsp").body().contains("href='" + CONSOLE + "'"));
        String console = admin.get(CONSOLE).body();
        String buyer = row(console, "cac_buyer"), clerk = row(console, "cac_clerk");
        assertTrue(buyer.contains(">cac_catalog</a>") && buyer.contains("<td>cac_Prices</td>") && clerk.contains("<td>cac_Sizes (V)</td>"), console);

        // Edit opens the buyer's privileges, which get the sizes too
        String[] edit = args(buyer, "editctgaccessprv");
        String opened = admin.post("/administration/ctg_access_prv.jsp", "doit", "edit_access", "catalogid", edit[0], "roleid", edit[1],
            "rolename", edit[2].replace("&#39;", ""), "sBackLink", CONSOLE + "|Catalog access privileges|").body();
        assertTrue(opened.contains("name=\"userList\"><option value=\"" + collections[0] + "\">cac_Prices</option></select>"), opened);
        admin.post("/administration/ctg_access_prv.jsp", "doit", "save_access", "attribs", collections[0] + "," + collections[1], "permissions", "E,E");
        assertTrue(row(admin.get(CONSOLE).body(), "cac_buyer").contains("<td>cac_Prices, cac_Sizes</td>"));

        // Delete removes the clerk's
        String[] delete = args(clerk, "deletectgaccessprv");
        String deleted = admin.post(CONSOLE, "doit", "delete_access", "catalogid", delete[0], "roleid", delete[1], "sBackLink", "").body();
        assertTrue(deleted.contains("cac_buyer") && !deleted.contains("cac_clerk"), deleted);
        assertEquals("0", Browser.value("select count(*) from tsec_cap_ctg_access_prv where cap_role_id = 9743"));
    }

    /** The console's row of the role. */
    private static String row(String console, String role)
    {
        Matcher m = Pattern.compile("<tr[^>]*>((?:(?!</tr>).)*<td>" + role + "</td>.*?)</tr>").matcher(console);
        assertTrue(m.find(), console);
        return m.group(1);
    }

    /** The arguments a row's link passes to the action's function. */
    private static String[] args(String row, String action)
    {
        Matcher m = Pattern.compile(action + "_webaction\\(document\\." + action + "_webaction_form, ([^)]*)\\)").matcher(row);
        assertTrue(m.find(), row);
        return m.group(1).split(", ");
    }
}
