package administration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** The user details page of the administration. */
class UserDetailsTest
{
    /** The administrator's details open with the stored values and the company's organizations to pick from. */
    @Test
    void userDetailsOpenForTheAdministrator() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String userId = Browser.value("select scu_user_id from tsec_scu_user u join tsec_cmp_company c on c.cmp_id = u.scu_company_id"
            + " where c.cmp_code = 'acme' and u.scu_username = 'Admin'");
        String page = b.get("/administration/adm_user_details.jsp?user_id=" + userId).body();
        assertTrue(page.contains("name=userName size=40 value='Admin'"), page);
        assertTrue(page.contains(">Default Organization</option>"), page);
    }
}
