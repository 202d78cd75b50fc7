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
        assertTrue(page.contains("name=sec_events value=ROLE_ADDED checked") && page.contains("name=sec_events value=ROLE_DELETED>"), page);

        DBContext db = new DBContext();
        try
        {
            assertEquals("\u20ac", db.executeQuery("select ccy_symbol from tsec_ccy_currency where ccy_code = 'EUR'")[0][0]);
            assertEquals("1", db.executeQuery("select lcl_item from tsec_lcl_localization where lcl_locale = 'fr_FR'")[0][0]);
            assertEquals(2, db.executeQuery("select cep_event_name from tevt_cep_company_event_pref").length);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
