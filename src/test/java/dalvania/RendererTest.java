package dalvania;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

class RendererTest
{
    /** The item data entry page makes a widget of the session that the renderer plugs again until it is freed; an unknown type is refused. */
    @Test
    void widgetsOfTheSession() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        assertTrue(b.get("/cynetra/item_data_entry.jsp?name=SCREEN").body().contains("id=\"/SCREEN\""));
        String again = "/dalvania/renderer.jsp?type=content/ItemDataEntryScreen&name=SCREEN";
        assertTrue(b.get(again).body().contains("id=\"/SCREEN\""));
        b.get(again + "&freetopwidget=true");
        assertFalse(b.get(again).body().contains("id=\"/SCREEN\""));
        assertTrue(b.get("/dalvania/test_widgets.jsp?type=content/Nothing&name=X").body().contains("Invalid widget type"));
    }
}
