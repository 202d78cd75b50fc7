/*
 * Holds a named colour scheme and its header colour; the header image path is derived from the
 * name, so "home" gives /images/newlook/home_header.gif.
 */
package common.menu;

import java.io.Serializable;

import common.context.AustinContext;
import common.menu.interfaces.IColorScheme;

/** A colour scheme: the header colour of a top menu's pages and its images under /images/newlook/. */
public class ColorScheme implements IColorScheme, Serializable
{
    private static final String SEPARATOR = "/images/newlook/prof_separator_arrow.gif";

    private final String name;
    private final String headerColor;

    public ColorScheme(String name, String headerColor)
    {
        this.name = name;
        this.headerColor = headerColor;
    }

    public String getSeparatorImgTag(AustinContext ctx)
    {
        // The separator image is looked up on the classpath under /public_html; if it is absent, a
        // bold ">" is shown instead of a broken image.
        if (ColorScheme.class.getResource("/public_html" + SEPARATOR) == null)
        {
            return "<b>&gt;</b>";
        }
        return "<img src='" + SEPARATOR + "' alt='&gt;' border=0 align=absmiddle>";
    }

    public String getHeaderImgSrc(AustinContext ctx)
    {
        return "/images/newlook/" + name + "_header.gif";
    }

    public String getHeaderColor()
    {
        return headerColor;
    }

    public String toString()
    {
        return name;
    }
}
