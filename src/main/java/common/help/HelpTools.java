package common.help;

import common.context.AustinContext;

/** Links into the help pages. */
public class HelpTools
{
    /** The URL of a help page (a HELP_SYSTEM_* id of the page registry). */
    public static String getURL(AustinContext ctx, int helpPage)
    {
        return ctx.getPageURL(helpPage);
    }
}
