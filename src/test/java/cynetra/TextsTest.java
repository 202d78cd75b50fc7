package cynetra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** Texts that pages put before a name are read apart from it; a script saved with no name says what is wrong; the
 * scripts console draws a link per letter; the job console's row buttons are labelled in words. */
class TextsTest
{
    @Test
    void hierarchyMapTitleAndEmptyScriptNameReadAsSentences() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String from = VersionsTest.hierarchy(b, "TxtFrom");
        String to = VersionsTest.hierarchy(b, "TxtTo");
        String url = "/cynetra/cat_map_cat_generic.jsp";
        String page = SearchAndSelectionPagesTest.step(b, url, b.post(url, "doit", "").body(), from);
        page = SearchAndSelectionPagesTest.step(b, url, page, to);
        assertTrue(page.contains("Hierarchy map for 'TxtFrom'"), page);

        page = b.post("/administration/edit_script.jsp", "doit", "save", "script_type", "1", "script_name", "", "script_content", "x").body();
        assertTrue(page.contains("Name: A value is required"), page);
        page = b.post("/administration/scripts_console.jsp", "script_type", "TRIGO_APP", "alpha", "All").body();
        assertTrue(page.contains("submitScriptConsole(\"TRIGO_APP\", \"Q\"); return false;'>Q</a>"), page);
    }

    @Test
    void jobConsoleRowButtonsReadAsWords() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        b.post("/cynetra/ctr_delete.jsp", "ctr_id", VersionsTest.hierarchy(b, "TxtGone"));
        b.post("/cynetra/ctr_delete.jsp", "sequence", "5");
        String console = b.get("/elnerex/job_console.jsp").body();
        assertTrue(console.contains(">Job details</span>") && console.contains(">Job runs</span>"), console);
    }
}
