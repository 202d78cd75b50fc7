/*
 * Exercises the role security pages over HTTP and checks each outcome both in the returned HTML
 * and with direct queries on the security tables. The first test builds a role and grants it
 * screens, system-wide rights and an access control group. It then logs in a user mapped to that
 * role to see which pages open. The other tests check that a duplicate role name is refused, that
 * a role still mapped to users is kept, and that an empty popup save leaves the administrator
 * role's screens. They also check that deleting roles or saving groups needs the modify-roles
 * right.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import common.appsvr.Browser;

/** Roles and access: the role pages, the system-wide and screen access, access control groups. */
class RolesTest
{
    /**
     * Form handler that adds, edits and deletes roles, the action chosen by the doit parameter.
     */
    private static final String ROLE = "/administration/role_security_access.jsp";
    private static final String NO_PRIVILEGE = "You do not have privilege to access this page.";

    @Test
    void administratorMakesARoleWithScreensAndGroupsAndItsUserSeesOnlyThose() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // roleIDField -1 marks a new role, and the swa_ checkbox gives it the Spec__modify_spec
        // right at creation.
        String added = admin.post(ROLE, "doit", "add_new_role", "obg_id", obg("Default"), "roleIDField", "-1", "mRoleName", "rol_editor",
            "mRoleDesc", "Edits specs", "swa_Spec__modify_spec", "on").body();
        assertTrue(added.contains("New role added: rol_editor"), added);
        // The new role's id is read back from the table; every later request and query addresses
        // the role by it.
        String role = Browser.value("select rol_role_id from tsec_rol_role where rol_role_name = 'rol_editor'");
        assertTrue(admin.get("/administration/sec_roles.jsp").body().contains("view_role(\"edit_role\", " + role + ", \"rol_editor\")"));
        // Creating a role stores exactly one ROLE_LOCALES attribute for it.
        assertEquals("1", Browser.value("select count(*) from tsec_rat_role_attributes where rat_role_id = " + role + " and rat_name = 'ROLE_LOCALES'"));
        assertTrue(admin.post(ROLE, "doit", "edit_role", "roleIDField", role, "obg_id", obg("Default")).body()
            .contains("Default for catalog and hierarchy"));

        // The popup grants two screens by sending one screen_<name>__view checkbox per screen; the
        // reply must show the roles screen checked.
        String screens = admin.post("/administration/edit_screen_access_popup.jsp", "doit", "ok_edit_role", "doit2", "popup", "role_id", role,
            "screen_PAGE_OBJ_ADM_SEC_ROLES__view", "on", "screen_PAGE_OBJ_MENU_RIGHT_PANE__view", "on").body();
        assertTrue(screens.contains("Updated role rol_editor") && screens.contains("name=screen_PAGE_OBJ_ADM_SEC_ROLES__view checked"), screens);
        // System-wide checkbox names join obg_cb_, the role id and the right name; new_role -1 is
        // sent with no obg_cb_new_ boxes, so no role is added to the group.
        String swa = admin.post("/administration/edit_system_wide_access.jsp", "doit", "obg_save", "obg_id", obg("Default"), "obg_name", "Default",
            "obg_desc", "Default", "new_role", "-1", "obg_cb_" + role + "_Spec__modify_spec_map", "on",
            "obg_cb_" + role + "_PAGE_OBJ_ADM_SEC_ROLES__view", "on").body();
        assertTrue(swa.contains("SWA successfully saved"), swa);
        // The four names are sorted alphabetically: one comes from creation, two from the screen
        // popup, and Spec__modify_spec_map from the system-wide save.
        // PAGE_OBJ_ADM_SEC_ROLES__view, sent by both the popup and the system-wide save, appears
        // once.
        assertEquals("PAGE_OBJ_ADM_SEC_ROLES__view,PAGE_OBJ_MENU_RIGHT_PANE__view,Spec__modify_spec,Spec__modify_spec_map", Browser.value("select listagg(rac_oac_name, ',') within group (order by rac_oac_name)"
            + " from tsec_rac_role_access where rac_role_id = " + role));

        // obg_id -1 with doit2 new_obg creates the group; new_role brings the role in, and its
        // rights are sent under the obg_cb_new_ prefix because the role is not yet stored in the
        // group.
        String saved = admin.post("/administration/edit_access_control_group.jsp", "doit", "obg_save", "doit2", "new_obg", "obg_id", "-1",
            "obg_name", "acg_spring", "obg_desc", "Spring", "new_role", role, "obg_cb_new_Catalog__list", "on",
            "obg_cb_new_Catalog__view_items", "on").body();
        assertTrue(saved.contains("ACG successfully saved: Saved"), saved);
        // Editing sends the stored role's boxes by its id: Catalog__list stays, Catalog__export is
        // added, and Catalog__view_items, left out, must come back unchecked.
        String edited = admin.post("/administration/edit_access_control_group.jsp", "doit", "obg_save", "doit2", "edit_obg", "obg_id", obg("acg_spring"),
            "obg_name", "acg_spring", "obg_desc", "Spring and summer", "new_role", "-1", "obg_cb_" + role + "_Catalog__list", "on",
            "obg_cb_" + role + "_Catalog__export", "on").body();
        assertTrue(edited.contains("ACG successfully saved: Updated") && edited.contains("name=obg_cb_" + role + "_Catalog__export checked")
            && !edited.contains("name=obg_cb_" + role + "_Catalog__view_items checked"), edited);
        // another role given to the stored group joins it
        String other = Browser.value("select min(rol_role_id) from tsec_rol_role where rol_role_id <> " + role
            + " and rol_company_id = (select cmp_id from tsec_cmp_company where cmp_code = 'acme')");
        // Only the new role's box is sent, and the reply must show it under that role's id; the
        // count below shows the save updated the one group rather than adding a second.
        String joined = admin.post("/administration/edit_access_control_group.jsp", "doit", "obg_save", "doit2", "edit_obg", "obg_id",
            obg("acg_spring"), "obg_name", "acg_spring", "obg_desc", "Spring and summer", "new_role", other, "obg_cb_new_Catalog__list", "on").body();
        assertTrue(joined.contains("ACG successfully saved") && joined.contains("name=obg_cb_" + other + "_Catalog__list checked"), joined);
        assertEquals("1", Browser.value("select count(*) from tsec_obg_object_group where obg_name = 'acg_spring'"));
        String console = admin.get("/administration/access_control_group_console.jsp").body();
        // The row lists exactly Admin and rol_editor as the group's roles, so it holds only when
        // the lowest other role id in the company belongs to Admin.
        assertTrue(console.contains("acg_spring</a></td><td>Spring and summer</td><td>Catalogs</td><td>Admin, rol_editor</td>"), console);

        // User 9601 is mapped to the new role directly in the table; the login below uses the
        // password secret.
        Browser.addUser(9601, "usr_editor");
        Browser.update("insert into tsec_urm_user_role_map (urm_user_id, urm_role_id) values (9601, " + role + ")");
        Browser user = new Browser();
        user.login("usr_editor", "secret", "acme");
        String granted = user.get("/administration/sec_roles.jsp").body();
        // The roles screen granted through the popup opens for this user, while the group console,
        // never granted, is refused.
        assertTrue(granted.contains("rol_editor") && !granted.contains(NO_PRIVILEGE), granted);
        assertTrue(user.get("/administration/access_control_group_console.jsp").body().contains(NO_PRIVILEGE));
    }

    @Test
    void rolesKeepUniqueNamesAndARoleWithUsersIsNotDeleted() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // Re-adding an existing name is refused, and the count below shows no second row was
        // written.
        String twice = admin.post(ROLE, "doit", "add_new_role", "roleIDField", "-1", "mRoleName", "Admin", "mRoleDesc", "again").body();
        assertTrue(twice.contains("Role name exists: Admin"), twice);
        assertEquals("1", Browser.value("select count(*) from tsec_rol_role where rol_role_name = 'Admin'"));

        // The test relies on addUser leaving a role with id 9602 and name usr_kept that the user
        // is mapped to; the checkbox value joins id and name with #.
        Browser.addUser(9602, "usr_kept", "PAGE_OBJ_MY_HOME__view");
        String kept = admin.post(ROLE, "doit", "delete_roles", "role_chkbox", "9602#usr_kept").body();
        assertTrue(kept.contains("users are associated with it"), kept);
        assertEquals("1", Browser.value("select count(*) from tsec_rol_role where rol_role_id = 9602"));
        // Removing the mapping directly is what lets the second delete go through.
        Browser.update("delete from tsec_urm_user_role_map where urm_role_id = 9602");
        String gone = admin.post(ROLE, "doit", "delete_roles", "role_chkbox", "9602#usr_kept").body();
        assertTrue(gone.contains("Roles deleted"), gone);
        assertEquals("0", Browser.value("select count(*) from tsec_rol_role where rol_role_id = 9602"));
        // Deleting the role also removes its access rows.
        assertEquals("0", Browser.value("select count(*) from tsec_rac_role_access where rac_role_id = 9602"));

        // the administrator role's screens stay as they are
        String adminRole = Browser.value("select rol_role_id from tsec_rol_role where rol_role_name = 'Admin'");
        String before = Browser.value("select count(*) from tsec_rac_role_access where rac_role_id = " + adminRole);
        // Posting the popup with no screen boxes for the administrator role must leave its access
        // rows. The count is compared before and after, and must not be zero, so the check cannot
        // pass on an empty set.
        admin.post("/administration/edit_screen_access_popup.jsp", "doit", "ok_edit_role", "doit2", "popup", "role_id", adminRole);
        assertEquals(before, Browser.value("select count(*) from tsec_rac_role_access where rac_role_id = " + adminRole));
        assertFalse(before.equals("0"));
    }

    @Test
    void aUserWithoutTheModifyRolesRightNeitherSavesAGroupNorDeletesARole() throws Exception
    {
        // Screen__view alone carries no right to modify roles; role 93102 is inserted bare in the
        // test company so the refused actions have a target.
        Browser.addUser(93101, "usr_93101", "Screen__view");
        Browser.update("insert into tsec_rol_role (rol_role_id, rol_company_id, rol_role_name) select 93102, cmp_id, 'rol_93102'"
            + " from tsec_cmp_company where cmp_code = 'acme'");
        Browser user = new Browser();
        user.login("usr_93101", "secret", "acme");
        String saved = user.post("/administration/edit_access_control_group.jsp", "doit", "obg_save", "doit2", "new_obg", "obg_id", "-1",
            "obg_name", "acg_93101", "obg_desc", "Autumn", "new_role", "93102", "obg_cb_new_Catalog__list", "on").body();
        // The save must be neither done nor answered with the denial text; the table count
        // confirms nothing was stored.
        assertFalse(saved.contains("ACG successfully saved") || saved.contains(NO_PRIVILEGE), saved);
        assertEquals("0", Browser.value("select count(*) from tsec_obg_object_group where obg_name = 'acg_93101'"));
        // Both delete forms are tried through the popup, and the role row must survive each.
        user.post("/administration/edit_screen_access_popup.jsp", "doit", "ok_delete_role", "doit2", "popup", "role_id", "93102",
            "role_name", "rol_93102");
        user.post("/administration/edit_screen_access_popup.jsp", "doit", "delete_roles", "doit2", "popup", "role_chkbox", "93102#rol_93102");
        assertEquals("1", Browser.value("select count(*) from tsec_rol_role where rol_role_id = 93102"));

        Browser admin = new Browser();
        admin.loginAdmin();
        // The same delete by the administrator succeeds, so the earlier refusal came from the
        // user's rights.
        String deleted = admin.post("/administration/edit_screen_access_popup.jsp", "doit", "ok_delete_role", "doit2", "popup",
            "role_id", "93102", "role_name", "rol_93102").body();
        assertTrue(deleted.contains("rol_93102"), deleted);
        assertEquals("0", Browser.value("select count(*) from tsec_rol_role where rol_role_id = 93102"));
    }

    @Test
    void onlyARoleWithTheModifyRolesRightDeletesARole() throws Exception
    {
        // The target role is freed of its user so that a mapping does not block the delete.
        Browser.addUser(93211, "rol932_target", "PAGE_OBJ_MY_HOME__view");
        Browser.update("delete from tsec_urm_user_role_map where urm_role_id = 93211");
        // Both users can view the role page; only the modifier also has
        // Security__modify_roles_access.
        Browser.addUser(93212, "viewer932", "PAGE_OBJ_ROLE_SECURITY_ACCESS__view");
        Browser.addUser(93213, "modifier932", "PAGE_OBJ_ROLE_SECURITY_ACCESS__view", "Security__modify_roles_access");

        Browser viewer = new Browser();
        viewer.login("viewer932", "secret", "acme");
        viewer.post(ROLE, "doit", "ok_delete_role", "roleIDField", "93211", "roleNameField", "rol932_target");
        assertEquals("1", Browser.value("select count(*) from tsec_rol_role where rol_role_id = 93211"));

        Browser modifier = new Browser();
        modifier.login("modifier932", "secret", "acme");
        String deleted = modifier.post(ROLE, "doit", "ok_delete_role", "roleIDField", "93211", "roleNameField", "rol932_target").body();
        assertTrue(deleted.contains("rol932_target"), deleted);
        assertEquals("0", Browser.value("select count(*) from tsec_rol_role where rol_role_id = 93211"));
    }

    /**
     * Returns the id of the named object group in the test company, as text.
     */
    private static String obg(String name) throws Exception
    {
        return Browser.value("select obg_id from tsec_obg_object_group g, tsec_cmp_company c where g.obg_company_id = c.cmp_id and c.cmp_code = 'acme'"
            + " and g.obg_name = '" + name + "'");
    }
}
