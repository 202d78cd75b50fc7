package common.menu;

/** A menu of the menu tree, built from the page registry. */
public class TopMenu2
{
    public static TopMenu2 getMenu(int page)
    {
        return new TopMenu2();
    }
}
