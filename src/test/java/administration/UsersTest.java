/*
 * Covers the user pages: adding a user, then changing the profile and the role. It also covers a
 * user's own settings and how they shape dates and the loading-screen choice. Further checks cover
 * refusals for a missing right, a taken name or unequal passwords, followed by disabling and
 * deleting. Each step posts a form as the administrator or a test user, then checks the HTML and
 * the security tables. Helpers look up the test company's lowest category id and a role id by
 * name, and cut text between two markers.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

class UsersTest
{
    /**
     * Form handler for user actions chosen by doit: add, view, save, disable and delete.
     */
    private static final String MAP = "/administration/sec_user_role_map.jsp";

    @Test
    void administratorAddsAUserEditsTheProfileAndMapsTheUserToAnotherRole() throws Exception
    {
        // The test relies on addUser leaving a role named usr_buyers, which the new user is later
        // moved to.
        Browser.addUser(9510, "usr_buyers", "PAGE_OBJ_MY_HOME__view");
        Browser admin = new Browser();
        admin.loginAdmin();
        String console = admin.get("/administration/display_users.jsp").body();
        // The organization id is cut from the first organization_id value on the console.
        String org = between(console, "name=organization_id value='", "'");
        // An empty userIDField with role_stat set to the Admin role adds the user; the reply shows
        // the organization's name.
        String added = admin.post(MAP, "doit", "add_new_user", "doit2", "", "userIDField", "", "organization_id", org,
            "user_name", "usr_jdoe", "first_name", "John", "last_name", "Doe", "email", "jdoe@example.com", "new_password", "pw1",
            "confirm_password", "pw1", "role_stat", roleId("Admin"), "hasARole", "").body();
        assertTrue(added.contains("User usr_jdoe added.") && added.contains("<td>Default Organization</td>"), added);
        String id = Browser.value("select scu_user_id from tsec_scu_user where scu_username = 'usr_jdoe'");

        assertTrue(admin.get("/administration/display_users.jsp").body().contains("view_user(" + id + ", \"usr_jdoe\")"));
        String roleUsers = admin.post("/administration/display_users_for_role.jsp", "role_id", roleId("Admin")).body();
        assertTrue(roleUsers.contains("Users for role: Admin") && roleUsers.contains("view_user(" + id + ", \"usr_jdoe\")"), roleUsers);

        String view = admin.post(MAP, "doit", "view_user", "userIDField", id, "userNameField", "usr_jdoe").body();
        assertTrue(view.contains("name=first_name value=\"John\""), view);
        // An empty user name is refused and nothing is saved, so the first name keeps its old
        // value.
        String refused = admin.post(MAP, "doit", "save_usr_info", "userIDField", id, "user_name", "", "first_name", "Johnny",
            "last_name", "Doe", "email", "jdoe@example.com", "role_stat", roleId("Admin"), "hasARole", "true").body();
        assertTrue(refused.contains("user name: Required") && !refused.contains("User information updated"), refused);
        assertEquals("John", Browser.value("select scu_first_name from tsec_scu_user where scu_user_id = " + id));

        // role_stat replaces the user's roles: afterwards the listagg yields only the usr_buyers
        // id.
        String saved = admin.post(MAP, "doit", "save_usr_info", "userIDField", id, "user_name", "usr_jdoe", "first_name", "Johnny",
            "last_name", "Doe", "email", "jdoe@example.com", "role_stat", roleId("usr_buyers"), "hasARole", "true").body();
        assertTrue(saved.contains("User information updated"), saved);
        assertEquals("Johnny", Browser.value("select scu_first_name from tsec_scu_user where scu_user_id = " + id));
        assertEquals(roleId("usr_buyers"), Browser.value("select listagg(urm_role_id, ',') from tsec_urm_user_role_map where urm_user_id = " + id));
        assertTrue(admin.post("/administration/display_users_for_role.jsp", "role_id", roleId("usr_buyers")).body().contains("usr_jdoe"));
    }

    @Test
    void userChangesOwnSettingsAndSeesDatesInTheirZoneAndFormat() throws Exception
    {
        // The activity log screen right lets this user read their own log later.
        Browser.addUser(9520, "usr_settler", "PAGE_OBJ_MENU_RIGHT_PANE__view", "PAGE_OBJ_USER_SETTINGS__view", "PAGE_OBJ_ADM_ALG_VIEWLOG__view");
        Browser user = new Browser();
        user.login("usr_settler", "secret", "acme");
        user.get("/administration/user_settings.jsp");
        // The zone GMT+02:00, a custom output format, the yyyy-MM-dd input format and a multi-edit
        // value of 50 are saved; the reply shows the zone selected.
        String saved = user.post("/administration/user_settings.jsp", "doit", "submit_edit", "user_id", "9520", "timezone", "GMT_PLUS_02_00",
            "dateoutput_choice", "user_select_checked", "user_select_format", "yyyy-MM-dd HH:mm", "dateinputformat", "YYYY_MM_DD",
            "MULTI_EDIT", "50").body();
        assertTrue(saved.contains("value=\"GMT_PLUS_02_00\" selected"), saved);
        String view = user.get("/administration/user_settings.jsp?doit=view").body();
        assertTrue(view.contains("Time zone</td><td>GMT+02:00") && view.contains("Date input format</td><td>yyyy-MM-dd")
            && view.contains("Multi-edit</td><td>50"), view);

        // a new login takes the zone from the settings; the visit's date is shown two hours on, in the chosen format
        Browser again = new Browser();
        again.login("usr_settler", "secret", "acme");
        String log = again.get("/administration/activitylog_view.jsp?user_id=9520").body();
        // The earliest logged visit is parsed, shifted by 120 minutes for GMT+02:00 and formatted
        // as yyyy-MM-dd HH:mm; a stored 10:05:30 is expected as 12:05. Both formats use the same
        // default zone, so only the shift moves the time.
        String first = Browser.value("select min(log_date) from tsec_log_useractivity where log_user_id = 9520");
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(first);
        String shown = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(date.getTime() + 120 * 60000L));
        assertTrue(log.contains("<td>" + shown + "</td>"), shown + " " + log);
    }

    @Test
    void theLoadingScreenChoiceIsOfferedAgainSoASaveKeepsIt() throws Exception
    {
        Browser.addUser(93221, "usr_loader932", "PAGE_OBJ_MENU_RIGHT_PANE__view", "PAGE_OBJ_USER_SETTINGS__view");
        Browser user = new Browser();
        user.login("usr_loader932", "secret", "acme");
        user.get("/administration/user_settings.jsp");
        // show_loading true is posted together with the zone GMT.
        user.post("/administration/user_settings.jsp", "doit", "submit_edit", "user_id", "93221", "timezone", "GMT", "show_loading", "true");
        String edit = user.get("/administration/user_settings.jsp").body();
        // The edit page must preselect true again, so saving it unchanged keeps the choice.
        assertTrue(edit.contains("<td>Browsing between screens</td><td><select class=form name='show_loading'>\n<option value='true' selected>"), edit);
    }

    @Test
    void rulesOfTheUserPages() throws Exception
    {
        // a user who never set a time zone or date input format sees the defaults in the view-only settings
        Browser.addUser(9530, "usr_fresh", "PAGE_OBJ_MENU_RIGHT_PANE__view", "PAGE_OBJ_USER_SETTINGS__view", "PAGE_OBJ_ADM_USER_VIEW__view", "PAGE_OBJ_ADM_SEC_USER_ROLE_MAP__view");
        Browser fresh = new Browser();
        fresh.login("usr_fresh", "secret", "acme");
        String view = fresh.get("/administration/user_settings.jsp?doit=view").body();
        // The defaults expected are GMT and MM/dd/yyyy.
        assertTrue(view.contains("Time zone</td><td>GMT</td>") && view.contains("Date input format</td><td>MM/dd/yyyy</td>"), view);

        // without the right to modify users, another user's profile is not changed
        String other = Browser.value("select scu_user_id from tsec_scu_user where scu_username = 'Admin' and scu_company_id = "
            + "(select cmp_id from tsec_cmp_company where cmp_code = 'acme')");
        // The target is the test company's Admin. This user can open the map page but lacks the
        // modify right, so the first name must stay unchanged.
        String refused = fresh.post(MAP, "doit", "save_usr_info", "userIDField", other, "user_name", "Admin", "first_name", "Mallory",
            "last_name", "X", "email", "x@example.com").body();
        assertTrue(refused.contains("You may not change this user."), refused);
        assertTrue(!"Mallory".equals(Browser.value("select scu_first_name from tsec_scu_user where scu_user_id = " + other)));

        // a taken user name and passwords that differ are refused; checked users are disabled and deleted
        Browser admin = new Browser();
        admin.loginAdmin();
        // With unequal passwords the form comes back filled, keeping the first name F; the second
        // post, with matching passwords, reports the taken name.
        String taken = admin.post(MAP, "doit", "add_new_user", "organization_id", orgId(), "user_name", "usr_fresh", "first_name", "F",
            "last_name", "L", "email", "f@example.com", "new_password", "a", "confirm_password", "b", "role_stat", roleId("Admin")).body();
        assertTrue(taken.contains("The new password and its confirmation differ.") && taken.contains("name=first_name value=\"F\""), taken);
        taken = admin.post(MAP, "doit", "add_new_user", "organization_id", orgId(), "user_name", "usr_fresh", "first_name", "F",
            "last_name", "L", "email", "f@example.com", "new_password", "a", "confirm_password", "a", "role_stat", roleId("Admin")).body();
        assertTrue(taken.contains("A user named usr_fresh already exists."), taken);
        // Disabling sets scu_disabled to 1, and a login then gets the invalid user name reply.
        admin.post(MAP, "doit", "disable_users", "user_chkbox", "9530#0");
        assertEquals("1", Browser.value("select scu_disabled from tsec_scu_user where scu_user_id = 9530"));
        assertTrue(new Browser().login("usr_fresh", "secret", "acme").body().contains("Invalid user name"));
        // Deleting also removes the user's role mappings, as the count below shows.
        String deleted = admin.post(MAP, "doit", "delete_users", "user_chkbox", "9530#0").body();
        assertTrue(deleted.contains("Users deleted: usr_fresh"), deleted);
        assertEquals("0", Browser.value("select count(*) from tsec_urm_user_role_map where urm_user_id = 9530"));
    }

    /**
     * Returns the lowest category id in the test company, used as the organization id when adding
     * a user.
     */
    private static String orgId() throws Exception
    {
        return Browser.value("select min(cat_id) from tctg_cat_category c, tsec_cmp_company m where c.cat_company_id = m.cmp_id and m.cmp_code = 'acme'");
    }

    /**
     * Returns the role id by name within the test company, as text, so it can be compared with the
     * listagg result.
     */
    private static String roleId(String name) throws Exception
    {
        return Browser.value("select rol_role_id from tsec_rol_role r, tsec_cmp_company c where r.rol_company_id = c.cmp_id and c.cmp_code = 'acme'"
            + " and r.rol_role_name = '" + name + "'");
    }

    /**
     * Returns the text after the first from up to the next to; for example between("a='x'", "a='",
     * "'") gives i = 3 and returns x. If from is absent, indexOf gives -1 and the search starts at
     * from.length() - 1.
     */
    private static String between(String s, String from, String to)
    {
        int i = s.indexOf(from) + from.length();
        return s.substring(i, s.indexOf(to, i));
    }
}
