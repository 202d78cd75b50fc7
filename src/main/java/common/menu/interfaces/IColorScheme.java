package common.menu.interfaces;

import common.context.AustinContext;

/** A colour scheme of the look: the images and colours of a menu's pages. */
public interface IColorScheme
{
    String getSeparatorImgTag(AustinContext ctx);

    String getHeaderImgSrc(AustinContext ctx);
}
