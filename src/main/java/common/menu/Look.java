package common.menu;

import java.io.Serializable;

import common.context.AustinContext;
import common.menu.interfaces.IColorScheme;

/** The look of the pages: style sheet, paragraphs, colour schemes. */
public class Look implements Serializable
{
    public static Look build(AustinContext ctx, String name)
    {
        return new Look();
    }

    public IColorScheme getColorScheme(String name)
    {
        return null;
    }

    public String getStyleSheet()
    {
        return "";
    }
}
