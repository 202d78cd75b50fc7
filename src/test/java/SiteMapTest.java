import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import common.context.SecurityContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import org.junit.jupiter.api.Test;

class SiteMapTest
{
    @Test
    void siteMapLinksOnlyThePagesTheRoleMayView() throws Exception
    {
        Browser browser = new Browser();
        Browser.port();
        DBContext db = new DBContext();
        try
        {
            Connection conn = db.getConnection();
            try (PreparedStatement insert = conn.prepareStatement("insert into tsec_scu_user (scu_user_id, scu_company_id,"
                + " scu_username, scu_password) select 930, cmp_id, 'mapreader', ? from tsec_cmp_company where cmp_code = 'acme'"))
            {
                insert.setString(1, SecurityContext.hashPassword("secret"));
                insert.executeUpdate();
            }
            db.executeUpdate("insert into tsec_rol_role (rol_role_id, rol_company_id, rol_role_name)"
                + " select 930, cmp_id, 'Map reader' from tsec_cmp_company where cmp_code = 'acme'");
            db.executeUpdate("insert into tsec_urm_user_role_map (urm_user_id, urm_role_id) values (930, 930)");
            for (String action : new String[] {"PAGE_OBJ_SITE_MAP__view", "PAGE_OBJ_DEFAULT_LAYOUT_HOME_TAB__view",
                "PAGE_OBJ_MY_HOME__view", "PAGE_OBJ_USER_SETTINGS__view", "PAGE_OBJ_MENU_RIGHT_PANE__view"})
            {
                db.executeUpdate("insert into tsec_rac_role_access (rac_company_id, rac_role_id, rac_obg_id, rac_oac_name)"
                    + " select obg_company_id, 930, obg_id, '" + action + "' from tsec_obg_object_group"
                    + " where obg_company_id = (select cmp_id from tsec_cmp_company where cmp_code = 'acme')");
            }
            browser.login("mapreader", "secret", "acme");
            String page = browser.get("/site_map_default.jsp").body();
            assertTrue(page.contains("new PageNode(n7, \"<a href='/my_home.jsp'>My home</a>\")")
                && page.contains("<a href='/administration/user_settings.jsp'>My settings</a>"), page);
            assertTrue(!page.contains("/administration/user_view.jsp") && !page.contains("var n39 "), page);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
