/*
 * Drives the scripts console and editor as administrator, and checks both the pages and the
 * document store rows behind them. One test saves a custom application script, turns on its
 * JSP-like mode, maps it to the administrator role and runs it through the custom page. The same
 * test then uses the sandbox with input and with a syntax error. Another test loops over fourteen
 * console kinds, checking that each one saves to, lists from, opens from and deletes from its own
 * folder. The last test runs source that mentions in.readLine() in a comment and fails at run
 * time.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

class ScriptsTest
{

    @Test
    void createEditMapAndRunScripts() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();

        // a new custom application (type 1) in the scripts console, then edited
        admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "1", "script_name", "Greeting",
            "script_content", "<b>Hi</b>");
        // The console names the kind TRIGO_APP while the editor uses type 1; the listing must call
        // submitScriptForm with the script name and the number.
        String page = admin.post("/administration/scripts_console.jsp", "script_type", "TRIGO_APP", "alpha", "All").body();
        assertTrue(page.contains("submitScriptForm(\"false\", \"Greeting\", \"1\")"), page);
        page = admin.post("/administration/edit_script.jsp", "doit", "edit", "script_type", "1", "script_name", "Greeting").body();
        // The editor shows the stored content HTML-escaped inside the textarea.
        assertTrue(page.contains("&lt;b&gt;Hi&lt;/b&gt;</textarea>"), page);
        // With jsp_like true the flag is stored as the ATTR_JSPLIKE attribute; <% %> blocks run
        // code and <%= %> blocks print values.
        page = admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "1", "script_name", "Greeting",
            "jsp_like", "true", "script_content", "<p>Hello <%= who %>, <% for (var i = 1; i <= 3; i++) { %><%= i %><% } %></p>").body();
        assertTrue(page.contains("Saved successfully"), page);
        assertEquals("true", Browser.value("select dat_value from tdoc_dat_doc_attribute where dat_path = '/scripts/trigo_app/Greeting'"
            + " and dat_name = 'ATTR_JSPLIKE'"));

        // mapped to the administrators' role
        String role = Browser.value("select urm_role_id from tsec_urm_user_role_map join tsec_scu_user on scu_user_id = urm_user_id"
            + " where scu_username = 'Admin' and scu_company_id > 1");
        // The role id comes from the Admin user in a company with id above 1; the reply lists the
        // mapped script as an option, and the map row is checked too.
        page = admin.post("/administration/role_to_script_map.jsp", "doit", "save", "role_id", role, "role_name", "Admin",
            "selected_script_names", "Greeting").body();
        assertTrue(page.contains("<option value=\"Greeting\""), page);
        assertEquals("Greeting", Browser.value("select rsm_script_name from tsec_rsm_role_to_script_map where rsm_role_id = " + role));

        // the custom page runs it from the store
        page = admin.get("/utils/custom_page.jsp?script_name=Greeting&who=Ann").body();
        // who comes from the request parameter, and the loop prints 1, 2 and 3 with no separator,
        // giving 123.
        assertTrue(page.contains("<p>Hello Ann, 123</p>"), page);

        // the sandbox runs a script with input, and shows a syntax error with its line without running anything
        page = admin.post("/administration/adm_script_sandbox.jsp", "editor", "var who = in.readLine();\nout.println('Hello ' + who);",
            "script_input", "World").body();
        // The script's in reads the script_input text, so the greeting with it is printed inside
        // the output pre block.
        assertTrue(page.contains("<pre>Hello World"), page);
        page = admin.post("/administration/adm_script_sandbox.jsp", "editor", "out.println('ran');\nvar x = ;", "script_input", "").body();
        assertTrue(page.contains("Compile time error") && page.contains("Line 2: syntax error"), page);
        assertFalse(page.contains("<pre>"), page);
    }

    /** Each kind of the console is made in, listed from, opened from and deleted from the folder its readers read. */
    @Test
    void everyKindOfScriptIsMadeListedOpenedAndDeletedInItsFolder() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // Each entry holds the console name, the numeric type the editor takes and the docstore
        // folder. Most folders follow type_N, but IMPORT is type 2 stored under type_0, and
        // several kinds have named folders.
        String[][] kinds = {{"TRIGGER", "0", "/scripts/triggers/"}, {"TRIGO_APP", "1", "/scripts/trigo_app/"},
            {"CATALOG_EXPORT", "3", "/scripts/type_3/"}, {"CATALOG_PREVIEW", "6", "/scripts/type_6/"},
            {"HIERARCHY_IMPORT", "14", "/scripts/type_14/"}, {"AGGREGATE_UPDATE", "16", "/scripts/type_16/"},
            {"DISTRIBUTION", "17", "/scripts/type_17/"}, {"REPORT", "18", "/scripts/reports/"},
            {"CATALOG_CATALOG_EXPORT", "23", "/scripts/type_23/"}, {"IMPORT", "2", "/scripts/type_0/"},
            {"ENTRY_PREVIEW", "5", "/scripts/entry_preview/"}, {"ENTRY_BUILD", "7", "/scripts/entry_build/"},
            {"QUEUE_MESSAGE_PROCESSOR", "8", "/scripts/queue_message_processor/"}, {"SECURE_TRIGGER", "9", "/scripts/secure_triggers/"}};
        for (String[] kind : kinds)
        {
            String console = admin.post("/administration/scripts_console.jsp", "doit", "view", "script_type", kind[0], "alpha", "All").body();
            assertTrue(console.contains("<option value=\"" + kind[0] + "\" selected>")
                && console.contains("newscript_webaction(document.newscript_webaction_form, " + kind[1] + ", 0)"), console);
            admin.post("/administration/edit_script.jsp", "doit", "new", "script_type", kind[1], "sequence", "0");
            admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", kind[1], "script_name", "Kind" + kind[1],
                "script_content", "out.print('" + kind[0] + "');");
            // The file is read back at folder plus Kind plus the type number, for example
            // /scripts/type_3/Kind3 for CATALOG_EXPORT.
            assertEquals("out.print('" + kind[0] + "');", Browser.value("select utf8tostring(dfl_content) from tdoc_dfl_docstore_file"
                + " where dfl_path = '" + kind[2] + "Kind" + kind[1] + "'"));
            console = admin.post("/administration/scripts_console.jsp", "doit", "view", "script_type", kind[0], "alpha", "All").body();
            assertTrue(console.contains("submitScriptForm(\"false\", \"Kind" + kind[1] + "\", \"" + kind[1] + "\")"), console);
            // The editor escapes the single quote as &#39;; the failure message is the kind name.
            assertTrue(admin.post("/administration/edit_script.jsp", "doit", "edit", "script_type", kind[1], "script_name", "Kind" + kind[1])
                .body().contains("out.print(&#39;" + kind[0]), kind[0]);
            admin.post("/administration/edit_script.jsp", "doit", "delete", "script_type", kind[1], "script_name", "Kind" + kind[1]);
            // The assertion expects null, meaning no row remains at that path.
            assertEquals(null, Browser.value("select dfl_path from tdoc_dfl_docstore_file where dfl_path = '" + kind[2] + "Kind" + kind[1] + "'"));
        }
    }

    @Test
    void sandboxKeepsTextThatOnlyLooksLikeTheInputAndReportsRuntimeErrorsAfterTheOutput() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String page = admin.post("/administration/adm_script_sandbox.jsp", "editor",
            "out.println('log in. now'); // in.readLine()\nout.println(in.readLine() + '!');\nnull.x;", "script_input", "typed").body();
        assertTrue(page.contains("<pre>log in. now\ntyped!\n</pre>"), page);
        assertTrue(page.contains("Runtime error") && page.contains("line 3: TypeError"), page);
    }
}
