package common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import common.context.SecurityContext;
import common.locale.ResourceList;
import java.sql.Connection;
import java.sql.PreparedStatement;
import org.junit.jupiter.api.Test;

class AccessTest
{
    @Test
    void userWithoutViewRightGetsTheWarningAndTheViewIsLogged() throws Exception
    {
        Browser browser = new Browser();
        Browser.port();
        DBContext db = new DBContext();
        try
        {
            Connection conn = db.getConnection();
            try (PreparedStatement insert = conn.prepareStatement("insert into tsec_scu_user (scu_user_id, scu_company_id,"
                + " scu_username, scu_password, scu_log_flag) select 900, cmp_id, 'clerk', ?, 1 from tsec_cmp_company where cmp_code = 'acme'"))
            {
                insert.setString(1, SecurityContext.hashPassword("secret"));
                insert.executeUpdate();
            }
            browser.login("clerk", "secret", "acme");
            String page = browser.get("/my_home.jsp").body();
            assertTrue(page.contains("You do not have privilege to access this page.") && !page.contains("my_home_form"), page);
            assertEquals(1, db.executeQuery("select log_date from tsec_log_useractivity where log_user_id = 900 and log_page_id = "
                + ResourceList.PAGE_OBJ_MY_HOME).length);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
