/*
 * Logs in as administrator and finds the checked radio button for a pim.log file inside a logs
 * folder on the tail-log page. It then asks the tail page for that file's last 500 lines and
 * expects the login it has just made to appear there.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import common.appsvr.Browser;

/** Tail log lists the program's log file (logs/ under top_dir) and shows its last lines. */
class LogFilesTest
{
    @Test
    void tailLogListsTheProgramsLogFileAndShowsItsLastLines() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String listing = admin.get("/administration/tail_log.jsp").body();
        Matcher file = Pattern.compile("name='filename' checked type='radio' value='([^']*/logs/pim\\.log)'").matcher(listing);
        assertTrue(file.find(), listing);
        // URL-encoding keeps the full path, slashes included, together as one filename parameter.
        String tail = admin.get("/administration/proc_tail.jsp?filename=" + java.net.URLEncoder.encode(file.group(1), "UTF-8") + "&num_lines=500&entire_file=false").body();
        assertTrue(tail.contains("INFO  jsp.enterLogin - user 'Admin' successfully logged in."), tail);
    }
}
