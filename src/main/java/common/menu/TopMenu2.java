package common.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import common.context.AustinContext;
import common.locale.AustinPage;

/**
 * A menu of the menu tree, built from the page registry. A top menu (a tab of the menu bar) has
 * no parent; its items are SubMenu2, one for each page, which hold the items of their own
 * children.
 */
public class TopMenu2
{
    private static final List<TopMenu2> TOP_MENUS = new ArrayList<TopMenu2>();
    private static final Map<String, TopMenu2> MENUS = new HashMap<String, TopMenu2>();

    static
    {
        for (AustinPage page : AustinPage.getAll())
        {
            TopMenu2 menu = "".equals(page.getParent()) ? new TopMenu2(page, null) : new SubMenu2(page, null);
            MENUS.put(page.getId(), menu);
            if (menu.getClass() == TopMenu2.class)
            {
                TOP_MENUS.add(menu);
            }
        }
        for (AustinPage page : AustinPage.getAll())
        {
            TopMenu2 parent = MENUS.get(page.getParent());
            if (parent != null)
            {
                TopMenu2 menu = MENUS.get(page.getId());
                menu.parent = parent;
                parent.subMenus.add(menu);
            }
        }
    }

    private final AustinPage page;
    private TopMenu2 parent;
    private final Vector subMenus = new Vector();

    TopMenu2(AustinPage page, TopMenu2 parent)
    {
        this.page = page;
        this.parent = parent;
    }

    /** The menu of a page; a page outside the tree gets a menu of its own with no parent. */
    public static TopMenu2 getMenu(int page)
    {
        AustinPage p = AustinPage.get(page);
        TopMenu2 menu = MENUS.get(p.getId());
        return (menu == null) ? new SubMenu2(p, null) : menu;
    }

    /** The top menus, in the order of the menu bar. */
    public static List getTopMenus()
    {
        return TOP_MENUS;
    }

    /** The page id string of the menu's page. */
    public String getId()
    {
        return page.getId();
    }

    public AustinPage getPage()
    {
        return page;
    }

    public String getName()
    {
        return page.getName(null);
    }

    public int getMainPageId()
    {
        return page.getIntId();
    }

    public String getMainPageName(AustinContext ctx)
    {
        return page.getName(ctx);
    }

    public String getColorSchemeName()
    {
        return page.getColorScheme();
    }

    /** The enclosing menu; null for a top menu. */
    public TopMenu2 getParentMenu()
    {
        return parent;
    }

    /** The items of this menu, as SubMenu2. */
    public Vector getSubMenus()
    {
        return subMenus;
    }
}
