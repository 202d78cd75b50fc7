package common.menu;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.menu.interfaces.IColorScheme;
import common.util.ButtonList;

/**
 * The look of the pages: the style sheet, the colours, the colour schemes of the top menus, and
 * the paragraphs (boxes with a header row in the colour of the page's menu) that pages show.
 */
public class Look implements Serializable
{
    /** The looks by name, with their style sheets; the first is the default. */
    private static final String[][] LOOKS = { { "default", "/css/pa_prof.css" }, { "classic", "/css/pa.css" } };

    private final AustinContext ctx;
    private final String styleSheet;
    private final Map<String, IColorScheme> schemes = new LinkedHashMap<String, IColorScheme>();

    private Look(AustinContext ctx, String styleSheet)
    {
        this.ctx = ctx;
        this.styleSheet = styleSheet;
        schemes.put("home", new ColorScheme("home", "#4a7b9d"));
        schemes.put("content", new ColorScheme("content", "#3e6f3e"));
        schemes.put("connect", new ColorScheme("connect", "#8a5a1e"));
        schemes.put("setup", new ColorScheme("setup", "#5d4a8a"));
        schemes.put("admin", new ColorScheme("admin", "#6b6b6b"));
    }

    /** The named look, or the default look where the name is null or unknown. */
    public static Look build(AustinContext ctx, String name)
    {
        String[] look = LOOKS[0];
        for (int i = 0; i < LOOKS.length; i++)
        {
            if (LOOKS[i][0].equals(name))
            {
                look = LOOKS[i];
            }
        }
        return new Look(ctx, look[1]);
    }

    /** The named colour scheme, or the first where the name is unknown. */
    public IColorScheme getColorScheme(String name)
    {
        IColorScheme cs = schemes.get(name);
        return (cs == null) ? schemes.values().iterator().next() : cs;
    }

    public String getStyleSheet()
    {
        return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + styleSheet + "\">";
    }

    public String getMainCellBackGround()
    {
        return "#ffffff";
    }

    public String getBodyBackGround()
    {
        return "#ffffff";
    }

    public String getTableBackGroundColor()
    {
        return "#eeeeee";
    }

    public String getTableHeaderLinkColor()
    {
        return "#ffffff";
    }

    public String startParagraph(int subMenu, String title, int linkPage)
    {
        return startParagraph(subMenu, title, linkPage, null, true);
    }

    public String startParagraph(int subMenu, String title, int linkPage, HttpServletRequest request)
    {
        return startParagraph(subMenu, title, linkPage, request, true);
    }

    /**
     * Starts a paragraph in the colours of the page's menu. Where linkPage is a page and link is
     * true, the title links to that page, keeping the request's query string.
     */
    public String startParagraph(int subMenu, String title, int linkPage, HttpServletRequest request, boolean link)
    {
        String text = "<b><font color='#ffffff'>&nbsp;" + title + "</font></b>";
        if (link && linkPage != -1)
        {
            String query = (request == null) ? null : request.getQueryString();
            text = "<a href='" + ctx.getPageURL(linkPage) + ((query == null) ? "" : "?" + common.util.StringUtils.escapeForHTML(query)) + "' style='text-decoration:none'>" + text + "</a>";
        }
        return startNamedParagraph(subMenu, text, linkPage, "");
    }

    /** Starts a paragraph whose header shows the title as given, followed by the header cells. */
    public String startNamedParagraph(int subMenu, String title, int linkPage, String header)
    {
        IColorScheme cs = getColorScheme(ctx.getPageColorScheme(subMenu));
        return "<table class='paragraph' border=0 cellspacing=0 cellpadding=3 width='100%'>\n<tr><td class='paragraph_header' nowrap width='100%' bgcolor='"
            + cs.getHeaderColor() + "'>" + title + "</td>" + ((header == null) ? "" : header) + "</tr>\n<tr><td class='paragraph_body' colspan=10>\n";
    }

    public String endParagraph()
    {
        return "\n</td></tr>\n</table>\n";
    }

    public String displayParagraph(int subMenu, String title, String text)
    {
        return startParagraph(subMenu, title, -1) + text + endParagraph();
    }

    /** The page's last row: its page id, which the application frame shows on request. */
    public String displayBottomRow(int subMenu)
    {
        return "<input type=hidden id='pageId' value='" + subMenu + "'><input type=hidden id='pageStr' value='" + ctx.getPageId(subMenu) + "'>";
    }

    /** The rule above a page's row of buttons. */
    public String getScroller(int subMenu, ButtonList buttons)
    {
        return "<hr class='scroller' size=1 noshade color='" + getColorScheme(ctx.getPageColorScheme(subMenu)).getHeaderColor() + "'>";
    }
}
