package common.locale;

import common.context.AustinContext;

/** A page of the page registry. */
public class AustinPage
{
    private final int id;

    private AustinPage(int id)
    {
        this.id = id;
    }

    public static AustinPage get(int id)
    {
        return new AustinPage(id);
    }

    public String getURL()
    {
        return "/" + ResourceList.getName(id) + ".jsp";
    }

    public String getPageId()
    {
        return ResourceList.getName(id);
    }

    public String getTitle(AustinContext ctx)
    {
        return ctx.getMessage(id).toString();
    }

    public String getName(AustinContext ctx)
    {
        return getTitle(ctx);
    }

    public String getDescription(AustinContext ctx)
    {
        return getTitle(ctx);
    }

    public boolean getAddFlag()
    {
        return false;
    }

    public boolean getAustinOnlyFlag()
    {
        return false;
    }

    public String getColorScheme()
    {
        return "default";
    }
}
