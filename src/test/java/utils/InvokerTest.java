/*
 * Tests the two invoker pages against scripts stored in the document store for company acme. The
 * helper script stores each script's text as a document. The open invoker takes the company from
 * company_code and runs the script from /scripts/triggers, passing query parameters such as name
 * to it. bUserOutput=false returns the bare output. The secure invoker shows a login page without
 * a session and needs PAGE_OBJ_SECURE_INVOKER__view in the user's role.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** The invoker runs a trigger script of the document store for the company given, and refuses an unknown company. */
class InvokerTest
{
    @Test
    void theInvokerRunsTheCompanysTriggerScriptAndRefusesAnUnknownCompany() throws Exception
    {
        script("/scripts/triggers/Greet", "out.write('Hello ' + name + ' from the trigger');");
        Browser caller = new Browser();

        String page = caller.get("/utils/invoker.jsp?company_code=acme&script=Greet&name=World&bUserOutput=false").body();
        assertTrue(page.contains("Hello World from the trigger"), page);
        page = caller.get("/utils/invoker.jsp?company_code=acme&script=Greet&name=Again").body();
        // Without bUserOutput=false the output comes inside a page headed Script Output.
        assertTrue(page.contains("Script Output") && page.contains("Hello Again from the trigger"), page);

        page = caller.get("/utils/invoker.jsp?company_code=nowhere&script=Greet&name=World&bUserOutput=false").body();
        assertTrue(page.contains("Invalid company: nowhere"), page);
        // The unknown company stops the script from running at all.
        assertFalse(page.contains("Hello World"), page);

        // the secure invoker asks for a login first
        page = caller.get("/utils/secure_invoker.jsp?company_code=acme&script=Greet&name=World").body();
        assertTrue(page.contains("<title>Login") && !page.contains("Hello World"), page);
    }

    @Test
    void theSecureInvokerRunsTheScriptOnlyForAUserWhoseRoleHasTheInvokerPage() throws Exception
    {
        script("/scripts/secure_triggers/Greet937", "out.write('Hello ' + name + ' from the secure trigger');");
        Browser.addUser(93702, "utl_invoker", "PAGE_OBJ_MY_HOME__view", "PAGE_OBJ_SECURE_INVOKER__view");
        Browser.addUser(93703, "utl_home_only", "PAGE_OBJ_MY_HOME__view");
        // The path carries no company_code, so the acme users' login decides which company's
        // script is found.
        String path = "/utils/secure_invoker.jsp?script=Greet937&name=World&bUserOutput=false";

        Browser invoker = new Browser();
        invoker.login("utl_invoker", "secret", "acme");
        String page = invoker.get(path).body();
        assertTrue(page.contains("Hello World from the secure trigger"), page);

        Browser homeOnly = new Browser();
        homeOnly.login("utl_home_only", "secret", "acme");
        page = homeOnly.get(path).body();
        // This user lacks the invoker page right, so the script produces no output.
        assertFalse(page.contains("Hello World"), page);
    }

    /** Stores the script's text as the company's document at the path. */
    private static void script(String path, String text) throws Exception
    {
        // Each UTF-8 byte becomes two uppercase hex digits, so "Hi" gives 4869. The X'' literal
        // keeps the script's single quotes from ending the SQL string.
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8))
        {
            hex.append(String.format("%02X", b));
        }
        // The path is pasted into the SQL unescaped, so it must not contain a quote.
        Browser.update("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path, dfl_content) select cmp_id,"
            + " '" + path + "', X'" + hex + "' from tsec_cmp_company where cmp_code = 'acme'");
    }
}
