package common.locale;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.context.AustinContext;

/**
 * A page of the page registry (pages.txt): its URL, its page id string (the name of its
 * ResourceList constant, which security checks as "&lt;id&gt;__view"), its title, its flags, its
 * colour scheme and its parent in the menu tree.
 */
public class AustinPage
{
    private static final List<AustinPage> PAGES = new ArrayList<AustinPage>();
    private static final Map<String, AustinPage> BY_NAME = new HashMap<String, AustinPage>();

    static
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(AustinPage.class.getResourceAsStream("/pages.txt"), StandardCharsets.UTF_8)))
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                if (line.trim().length() > 0 && !line.startsWith("#"))
                {
                    String[] f = line.split("\\|", -1);
                    AustinPage page = new AustinPage(f[0], f[1], f[2], f[3], f[4], f[5]);
                    PAGES.add(page);
                    BY_NAME.put(page.name, page);
                }
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private final String name;
    private final String url;
    private final String flags;
    private final String colorScheme;
    private final String parent;
    private final String title;

    private AustinPage(String name, String url, String flags, String colorScheme, String parent, String title)
    {
        this.name = name;
        this.url = url;
        this.flags = flags;
        this.colorScheme = colorScheme;
        this.parent = parent;
        this.title = title;
    }

    /** The page of an id; an unknown id gives a page with no URL whose id string is the name. */
    public static AustinPage get(int id)
    {
        return get(String.valueOf(ResourceList.getName(id)));
    }

    /** The page of a page id string, as get(int). */
    public static AustinPage get(String pageId)
    {
        AustinPage page = BY_NAME.get(pageId);
        return (page == null) ? new AustinPage(pageId, "", "", "home", "", MessageBundle.readable(pageId)) : page;
    }

    /** All pages of the registry, in menu order. */
    public static List<AustinPage> getAll()
    {
        return Collections.unmodifiableList(PAGES);
    }

    public int getIntId()
    {
        return ResourceList.getId(name);
    }

    public String getId()
    {
        return name;
    }

    public String getPageId()
    {
        return name;
    }

    public String getURL()
    {
        return url;
    }

    /** The page id string of the parent in the menu tree; "" for a top menu. */
    public String getParent()
    {
        return parent;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTitle(AustinContext ctx)
    {
        return title;
    }

    public String getName(AustinContext ctx)
    {
        return title;
    }

    public String getDescription(AustinContext ctx)
    {
        return title;
    }

    /** True for a page that the menus list. */
    public boolean getAddFlag()
    {
        return flags.indexOf('A') >= 0;
    }

    /** True for a page of the vendor's own users only. */
    public boolean getAustinOnlyFlag()
    {
        return flags.indexOf('V') >= 0;
    }

    /** True for a page whose menu items show as a submenu. */
    public boolean getShowFlag()
    {
        return flags.indexOf('S') >= 0;
    }

    public String getColorScheme()
    {
        return colorScheme;
    }
}
