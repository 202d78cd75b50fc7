/*
 * Drives the administration pages through a logged-in admin Browser and checks each form's effect
 * both in the returned HTML and in the tables behind it. The test seeds a specification and
 * catalog with id 9701 by SQL. It then creates two attribute collections through the page and
 * saves a catalog view. It grants role privileges and maps a locale, and each step reuses ids read
 * back by query. The private helpers open a fresh DBContext for each statement and release it in
 * finally, so each call stands alone.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import common.appsvr.Browser;
import common.context.DBContext;

/** Catalog views with attribute collections, catalog access privileges by role, a catalog's locales for a role. */
class ViewsTest
{
    @Test
    void catalogViewPrivilegesAndLocales() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // The company id is spliced into every later insert and query, so all seeded rows belong
        // to the acme company.
        String company = query("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // min() picks one object group when the company has several; the catalog insert needs one
        // for ctg_object_group_id.
        String obg = query("select min(obg_id) from tsec_obg_object_group where obg_company_id = " + company);
        // The specification goes in first because the catalog insert below refers to spec id 9701.
        update("insert into tctg_spc_specification (spc_id, spc_company_id, spc_name, spc_version_id, spc_next_version_id) values (9701, "
            + company + ", 'ctg_views spec', 1, 999999999)");
        // The later page posts address this row through catalog_id 9701.
        update("insert into tctg_ctg_catalog (ctg_id, ctg_company_id, ctg_name, ctg_type, ctg_spec_id, ctg_ctr_id, ctg_object_group_id,"
            + " ctg_version_id, ctg_next_version_id) values (9701, " + company + ", 'ctg_views', 'CATALOG', 9701, -1, " + obg + ", 1, 999999999)");
        // With grp_id -1 the save is expected to answer with the created message; the new group's
        // id is read back by name on the next line.
        assertTrue(admin.post("/pelbedex/attribute_group.jsp", "doit", "save", "grp_id", "-1", "grp_name", "Prices", "grp_desc", "",
            "grp_type", "GENERAL").body().contains("Attribute collection created"));
        // The id is found by name alone, so [0][0] takes whichever row comes first if 'Prices'
        // occurs more than once.
        String prices = query("select agr_attr_group_id from tctg_agr_attr_group where agr_attr_group_name = 'Prices'");
        assertTrue(admin.post("/pelbedex/attribute_group.jsp", "doit", "save", "grp_id", "-1", "grp_name", "Sizes", "grp_desc", "",
            "grp_type", "GENERAL").body().contains("Attribute collection created"));
        String sizes = query("select agr_attr_group_id from tctg_agr_attr_group where agr_attr_group_name = 'Sizes'");

        // a new view shows Prices editable and Sizes view only in item edit
        String view = admin.post("/administration/ctg_view.jsp", "doit", "edit_view", "catalog_id", "9701", "catalogname", "ctg_views", "viewname", "Buyers",
            "viewid", "-1", "sequence", "3").body();
        // Before anything is saved, the edit page must already list Prices for ITEM_EDIT. The body
        // is passed as the failure message so a mismatch prints the HTML.
        assertTrue(view.contains("ITEM_EDIT_availableList") && view.contains("Prices"), view);
        // ITEM_EDIT_attribs and ITEM_EDIT_permissions are parallel lists. The first id pairs with
        // E and the second with V, so Prices becomes editable and Sizes view-only.
        String saved = admin.post("/administration/ctg_view.jsp", "doit", "ctg_view_save", "catalog_id", "9701", "catalogname", "ctg_views",
            "viewname", "Buyers", "viewid", "-1", "sequence", "3", "ITEM_EDIT_attribs", prices + "," + sizes, "ITEM_EDIT_permissions", "E,V").body();
        assertTrue(saved.contains("Catalog view success update"), saved);
        // The view was saved with viewid -1, so its id is looked up by name and catalog.
        String viewId = query("select cvi_view_id from tsec_cvi_ctg_view where cvi_view_name = 'Buyers' and cvi_object_id = 9701");
        // The joined string is ordered by group id, so it reads E,V only when Prices has the lower
        // id of the two.
        assertEquals("E,V", query("select listagg(cva_permission, ',') within group (order by cva_attr_group_id) from tsec_cva_ctg_view_attr_group"
            + " where cva_view_id = " + viewId + " and cva_sub_view = 'ITEM_EDIT'"));
        // The saved page lists each group with its permission letter in brackets.
        assertTrue(saved.contains("Sizes (V)"), saved);

        // a role is given Prices only: the editor lists Prices as chosen, Sizes as not
        update("insert into tsec_rol_role (rol_role_id, rol_company_id, rol_role_name) values (9702, " + company + ", 'rol_buyer')");
        // Only this post names the catalog and role. The save_access post after it sends just
        // attribs and permissions, so it depends on this step running first in the same Browser
        // session.
        String prv = admin.post("/administration/ctg_access_prv.jsp", "doit", "edit_access", "catalogid", "9701", "roleid", "9702",
            "rolename", "rol_buyer").body();
        assertTrue(prv.contains("nodepriv_form"), prv);
        String granted = admin.post("/administration/ctg_access_prv.jsp", "doit", "save_access", "attribs", prices, "permissions", "E").body();
        // Exactly one row is expected for the role, catalog and CATALOG type, holding E; a row for
        // Sizes would add a second letter.
        assertEquals("E", query("select listagg(cap_permission, ',') within group (order by cap_attr_group_id) from tsec_cap_ctg_access_prv"
            + " where cap_role_id = 9702 and cap_container_id = 9701 and cap_container_type = 'CATALOG'"));
        // In the regex, (?s) lets '.' span line breaks, and any number of earlier options may
        // precede Sizes in availableList. userList must hold the Prices option alone.
        assertTrue(granted.contains("Catalog access privileges successfully created")
            && granted.contains("name=\"userList\"><option value=\"" + prices + "\">Prices</option></select>")
            && granted.matches("(?s).*name=\"availableList\">(<option[^<]*</option>)*<option value=\"" + sizes + "\">Sizes</option>.*"), granted);

        // the catalog is mapped to one of the company's item locales for the role
        update("merge into tsec_lcl_localization (lcl_company_id, lcl_locale, lcl_item) key (lcl_company_id, lcl_locale) values ("
            + company + ", 'de_DE', 1)");
        // This post carries the role, catalog and object type. The step post that follows sends
        // only the selection, so it relies on this one having set up the mapping in the session.
        String mapped = admin.post("/administration/map_container_to_locales.jsp", "doit", "edit_locales", "role_bean_id", "9702",
            "role_bean_name", "rol_buyer", "object_type_bean_name", "Catalog", "object_type_bean_id", "2",
            "object_bean_id", "9701", "role_locales", "en_US", "sequence", "4").body();
        assertTrue(mapped.contains("ctg_views"), mapped);
        // Step 3 of the mapping form receives the chosen locale de_DE.
        String chosenLocale = admin.post("/administration/map_container_to_locales.jsp", "sbm_step", "3", "sbm_doit", "select",
            "selected_locales", "de_DE").body();
        assertTrue(chosenLocale.contains("Mapped locales to role"), chosenLocale);
        // The mapping is stored as a role attribute named after the container type and catalog id,
        // valued with the locale.
        assertEquals("de_DE", query("select rat_attr_value from tsec_rat_role_attributes where rat_role_id = 9702 and rat_name = 'ROLE_LOCALES_CATALOG_9701'"));
    }

    /**
     * Returns the first cell of the result; with no rows, [0] throws
     * ArrayIndexOutOfBoundsException instead of returning null.
     */
    private static String query(String sql) throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            return db.executeQuery(sql)[0][0];
        }
        finally
        {
            // cleanUp sits in finally so the context is released even when the query or the
            // indexing throws.
            db.cleanUp();
        }
    }

    private static void update(String sql) throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            // Any failure propagates to the test, after cleanUp has run.
            db.executeUpdate(sql);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
