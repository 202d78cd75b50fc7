/*
 * Runs a traced query as the administrator and inserts a usage event for another company. The
 * usage details for the test company are then expected to show the query and nothing from the
 * other company.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

class UsageDetailsTest
{
    @Test
    void companyEventsOfAUsageForTheCompanyCode() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String run = admin.post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 42 from dual").body();
        // The trace runs the query and shows its single row.
        assertTrue(run.contains("<td>42</td>") && run.contains("Rows selected: 1"), run);
        Browser.update("insert into tusg_evt_event values (1, 1, 'DB_QUERY_EXECUTED', timestamp '2026-03-01 11:00:00', 'other company')");
        String page = admin.get("/administration/usg_dtls.jsp?company=acme&usage=Db+query").body();
        assertTrue(page.contains("Db query executed") && page.contains("Admin") && page.contains("select 42 from dual"), page);
        // The row inserted for the other company must not show, so the details are filtered by the
        // company code.
        assertTrue(!page.contains("other company"), page);
    }
}
