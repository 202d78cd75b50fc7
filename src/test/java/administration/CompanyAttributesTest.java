/*
 * Logs in as the administrator, adds a locale and a currency through company_attributes.jsp, and
 * picks calendar events through cal_company_preference.jsp, checking each change on the reloaded
 * page. It then inserts an audit row of a chosen event type and expects it on the events calendar
 * and on its details page. Finally it reads the stored settings back from the tables.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import org.junit.jupiter.api.Test;

class CompanyAttributesTest
{
    @Test
    void addCurrencyAndLocaleThenSaveCalendarPreference() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        // The currency symbol is posted empty, yet the reloaded page and tsec_ccy_currency are
        // expected to hold the euro sign.
        String page = browser.post("/administration/company_attributes.jsp", "doit", "submit_changes", "new_locale", "fr_FR",
            "new_locale_item", "1", "new_currency", "EUR", "new_currency_symbol", "").body();
        assertTrue(page.contains("Attributes saved successfully"), page);
        page = browser.get("/administration/company_attributes.jsp").body();
        assertTrue(page.contains("French (France) (fr_FR)") && page.contains("name=\"lcl_item\" value=\"fr_FR\" checked"), page);
        assertTrue(page.contains("EUR - Euro") && page.contains("name=\"ccy_symbol_EUR\" value=\"\u20ac\""), page);

        page = browser.post("/administration/cal_company_preference.jsp", "doit", "submit_pref",
            "sec_events", "ROLE_ADDED", "ctg_events", "CATALOG_ADDED").body();
        assertTrue(page.contains("Events selection saved"), page);
        page = browser.get("/administration/cal_company_preference.jsp").body();
        // ROLE_DELETED was not posted, so its box renders without checked.
        assertTrue(page.contains("name=sec_events value=ROLE_ADDED checked") && page.contains("name=sec_events value=ROLE_DELETED>"), page);

        DBContext db = new DBContext();
        try
        {
            // an event of a chosen type shows on its day of the events calendar, and opens its details
            db.executeUpdate("insert into taud_alo_audit_log (alo_id, alo_company_id, alo_event_name, alo_user_id, alo_timestamp,"
                + " alo_description) select 7, cmp_id, 'ROLE_ADDED', 0, timestamp '2026-03-14 10:00:00', 'Role Buyers added'"
                + " from tsec_cmp_company where cmp_code = 'acme'");
            // The month parameter is one less than the month of the inserted timestamp, so the
            // calendar is expected to count months from zero.
            page = browser.post("/garvitix/supplier_history.jsp", "doit", "1", "month", "2", "year", "2026", "sec_events", "ROLE_ADDED").body();
            // The inserted row's alo_id 7 becomes the argument of openEvtDetails and the alo_id of
            // the details page.
            assertTrue(page.contains("<b>14</b><br><a href='#' onclick='openEvtDetails(7); return false'>A role was added</a>"), page);
            assertTrue(browser.get("/garvitix/event_details.jsp?alo_id=7").body().contains("Role Buyers added"));
            assertEquals("\u20ac", db.executeQuery("select ccy_symbol from tsec_ccy_currency where ccy_code = 'EUR'")[0][0]);
            assertEquals("1", db.executeQuery("select lcl_item from tsec_lcl_localization where lcl_locale = 'fr_FR'")[0][0]);
            // One security event and one catalog event were saved, so the table holds two rows.
            assertEquals(2, db.executeQuery("select cep_event_name from tevt_cep_company_event_pref").length);
        }
        finally
        {
            // Runs whether the statements above succeed or throw.
            db.cleanUp();
        }
    }
}
