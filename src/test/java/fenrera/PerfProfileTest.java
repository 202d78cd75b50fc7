/*
 * Checks the performance profile pages against the rows in tpfm_ppr_profile. Two page hits create
 * profiles, which are then listed, opened by id, analysed and finally deleted by name pattern. A
 * second test runs the analysis for a page name that has no profiles.
 */
package fenrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import common.appsvr.Browser;

/**
 * Every page request stores its perf log as a performance profile: the profiles are listed, one is
 * shown with its sections, and the page's profiles are analysed (count, times, chart).
 */
class PerfProfileTest
{

    @Test
    void pageProfilesAreListedShownAndAnalysed() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        // The page is requested twice so that at least two profiles exist. The check is "at least"
        // because any other request to the same page also adds rows.
        browser.get("/elnerex/job_console.jsp");
        browser.get("/elnerex/job_console.jsp");
        String page = "Page::/elnerex/job_console.jsp";
        int stored = Integer.parseInt(Browser.query("select count(*) from tpfm_ppr_profile where ppr_name = '" + page + "'")[0][0]);
        assertTrue(stored >= 2, "" + stored);

        // The pattern job_console filters by name, so the list page's own profile must not appear
        // in the result.
        String list = browser.post("/fenrera/adm_perf_profile.jsp", "pattern", "job_console", "elapsed", "0").body();
        assertTrue(list.contains(page) && !list.contains("Page::/fenrera/adm_perf_profile.jsp"), list);
        // The numeric id from the first detail link is posted back as profile_id, and the detail
        // view must show both the header and body sections of that page request.
        Matcher m = Pattern.compile("submit_perf_profile_detail\\(\"(\\d+)\"").matcher(list);
        assertTrue(m.find(), list);
        String detail = browser.post("/fenrera/adm_perf_profile.jsp", "do_it", "detail", "profile_id", m.group(1)).body();
        assertTrue(detail.contains("Page::Header::/elnerex/job_console.jsp") && detail.contains("Page::Body::/elnerex/job_console.jsp"),
            detail);

        String analysis = browser.post("/fenrera/adm_perf_profile_analysis.jsp", "profile_name", page, "max_duration", "60000",
            "interval_length", "100").body();
        // The expected count is read only after the analysis request, so the figure shown and the
        // table agree.
        String count = Browser.query("select count(*) from tpfm_ppr_profile where ppr_name = '" + page + "'")[0][0];
        assertTrue(analysis.contains("<b>Count</b> " + count) && analysis.contains("0-100 ms"), analysis);

        // list_delete takes a LIKE pattern, where % matches any rest of the name, so every
        // job_console profile row is removed.
        browser.post("/fenrera/adm_perf_profile.jsp", "do_it", "list_delete", "profile_name_pattern", "Page::/elnerex/%");
        assertEquals("0", Browser.query("select count(*) from tpfm_ppr_profile where ppr_name = '" + page + "'")[0][0]);
    }

    @Test
    void analysisOfAPageWithoutProfilesShowsNoFigures() throws Exception
    {
        Browser browser = new Browser();
        browser.loginAdmin();
        String analysis = browser.post("/fenrera/adm_perf_profile_analysis.jsp", "profile_name", "Page::/nowhere.jsp").body();
        // With no profiles the chart heading still renders, but neither the count nor the first
        // interval bucket appears.
        assertTrue(analysis.contains("Time bar chart") && !analysis.contains("<b>Count</b>") && !analysis.contains("0-50 ms"),
            analysis);
    }
}
