/*
 * Saves a layout for the admin users table through configure_table.jsp, then checks it three ways:
 * the row stored in tper_ucs_user_console_setting, the form drawn again from that row, and the
 * users page paging by the saved size. The saved row is deleted at the end.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import common.locale.ResourceList;
import org.junit.jupiter.api.Test;

class ConfigureTableTest
{
    @Test
    void columnsAndSortOrderAreKeptAndShown() throws Exception
    {
        Browser.addUser(950, "tablereader");
        Browser.addUser(951, "tablewriter");
        Browser admin = new Browser();
        admin.loginAdmin();
        String table = String.valueOf(ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS);
        String headers = "\"Name*|Description|Size*";
        // The doit=save parameter makes the page store the settings; on success it answers with a
        // script that calls close_win().
        String saved = admin.post("/utils/configure_table.jsp", "doit", "save", "tableId", table, "headers", headers,
            "sortable", "true", "sortCol", "Size", "sortOrder", "DESCENDING", "hideCols", "Description", "pageSize", "2").body();
        assertTrue(saved.contains("close_win();"), saved);

        DBContext db = new DBContext();
        try
        {
            String[][] ucs = db.executeQuery("select ucs_page_size, ucs_sort_data, ucs_hide_columns from tper_ucs_user_console_setting"
                + " where ucs_page_id = 'PAGE_OBJ_ADM_DISPLAY_USERS'");
            assertEquals(1, ucs.length);
            // The three stored columns are joined with '|' so one assertion checks page size 2,
            // sort column Size in DESCENDING order, and hidden column Description together.
            assertEquals("2|Size|DESCENDING|Description", ucs[0][0] + "|" + ucs[0][1] + "|" + ucs[0][2]);
        }
        finally
        {
            // Runs in finally so the connection is released even when an assertion fails.
            db.cleanUp();
        }

        // Without doit=save the page only draws the form, marking the sort radio, hide checkbox
        // and order from the stored row.
        String shown = admin.post("/utils/configure_table.jsp", "tableId", table, "headers", headers, "sortable", "true").body();
        assertTrue(shown.contains("name=radio_sort  value='Size' checked>"), shown);
        assertTrue(shown.contains("name=col_hide value='Description' checked>"), shown);
        assertTrue(shown.contains("value='DESCENDING' checked>"), shown);

        String users = admin.get("/administration/display_users.jsp").body();
        // With page size 2 the first page shows the range "1 - 2" followed by the total count and
        // a paging link.
        assertTrue(users.matches("(?s).*>1 - 2 / \\d+ <a .*"), users);
        // the other tests see the users table as it was
        Browser.update("delete from tper_ucs_user_console_setting where ucs_page_id = 'PAGE_OBJ_ADM_DISPLAY_USERS'");
    }
}
