package common.menu;

import common.locale.AustinPage;

/** An item of a menu: one page, and the items of the pages below it. */
public class SubMenu2 extends TopMenu2
{
    SubMenu2(AustinPage page, TopMenu2 parent)
    {
        super(page, parent);
    }

    public int getPageId()
    {
        return getMainPageId();
    }
}
