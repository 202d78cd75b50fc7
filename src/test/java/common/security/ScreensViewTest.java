/*
 * Creates a role through the role page with only the system-wide screens view right and maps it to
 * a new user. A second user is given only the roles page right. Both users then open three pages:
 * the first must never see the refusal text, and the second must see it on every page except
 * sec_roles.jsp.
 */
package common.security;

import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** The system-wide right "Screens: View" opens every page; one page's right opens only that page. */
class ScreensViewTest
{
    private static final String NO_PRIVILEGE = "You do not have privilege to access this page.";

    @Test
    void screensViewOpensEveryPageAndOnePagesRightOnlyThatPage() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String obg = Browser.value("select obg_id from tsec_obg_object_group g join tsec_cmp_company c on c.cmp_id = g.obg_company_id"
            + " where c.cmp_code = 'acme' and g.obg_name = 'Default'");
        String added = admin.post("/administration/role_security_access.jsp", "doit", "add_new_role", "obg_id", obg, "roleIDField", "-1",
            "mRoleName", "rol_screens", "mRoleDesc", "Opens every page", "swa_Screen__view", "on").body();
        assertTrue(added.contains("New role added: rol_screens"), added);
        // The new role's id is read from the edit_screens call in the answer, as the second quoted
        // argument, which is all digits.
        java.util.regex.Matcher role = java.util.regex.Pattern.compile("edit_screens\\(\"\\w+\", \"(\\d+)\"").matcher(added);
        assertTrue(role.find(), added);
        String screens = admin.post("/administration/edit_screen_access_popup.jsp", "doit", "edit_role", "view_all_screens", "true",
            "role_id", role.group(1), "role_name", "rol_screens").body();
        // With view_all_screens set, a screen's box is shown checked and disabled, even one the
        // form never posted.
        assertTrue(screens.contains("name=screen_PAGE_OBJ_DEFAULT_LAYOUT_SETUP__view checked disabled></td><td>Data Model Manager<"), screens);
        Browser.addUser(9721, "usr_screens");
        // User 9721 gets its rights only through this mapping to the new role.
        Browser.update("insert into tsec_urm_user_role_map (urm_user_id, urm_role_id) select 9721, rol_role_id from tsec_rol_role"
            + " where rol_role_name = 'rol_screens'");
        Browser.addUser(9722, "usr_roles_page", "PAGE_OBJ_ADM_SEC_ROLES__view");

        Browser all = new Browser();
        all.login("usr_screens", "secret", "acme");
        Browser one = new Browser();
        one.login("usr_roles_page", "secret", "acme");
        for (String page : new String[] {"/administration/display_users.jsp", "/elnerex/job_console.jsp", "/administration/sec_roles.jsp"})
        {
            String shown = all.get(page).body();
            assertTrue(!shown.contains(NO_PRIVILEGE), page + shown);
            String other = one.get(page).body();
            // != makes this an exclusive or: the refusal must appear exactly when the page is not
            // sec_roles.jsp.
            assertTrue(other.contains(NO_PRIVILEGE) != page.endsWith("sec_roles.jsp"), page + other);
        }
    }
}
