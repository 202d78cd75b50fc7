package common.menu.interfaces;

import common.context.AustinContext;

/** A colour scheme of the look: the images and colours of a menu's pages. */
public interface IColorScheme
{
    /** The separator between the steps of a page's menu path. */
    String getSeparatorImgTag(AustinContext ctx);

    /** The background image of a paragraph's header row. */
    String getHeaderImgSrc(AustinContext ctx);

    /** The background colour of a paragraph's header row. */
    String getHeaderColor();
}
