package cynetra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import common.appsvr.Browser;

/** The collaboration and catalog consoles of a user who may list none say what they found none of. */
class ConsolesNoneFoundTest
{
    @Test
    void consolesSayWhatTheyFoundNoneOf() throws Exception
    {
        Browser.addUser(9731, "usr_lists_none", "Screen__view");
        Browser user = new Browser();
        user.login("usr_lists_none", "secret", "acme");
        String areas = user.get("/alretec/collaboration_console.jsp").body();
        assertTrue(areas.contains("None found: Collaboration areas"), areas);
        String catalogs = user.get("/cynetra/ctg_console.jsp").body();
        assertTrue(catalogs.contains("None found: Catalog"), catalogs);
    }
}
