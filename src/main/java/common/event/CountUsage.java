package common.event;

import common.context.AustinContext;

/**
 * Names of usages and events as the usage pages show them: an internal name such as
 * DB_QUERY_EXECUTED is shown as "Db query executed".
 */
public class CountUsage
{
    private final AustinContext ctx;

    public CountUsage(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** The shown name of an internal usage or event name. */
    public String change(String name)
    {
        if (name == null || name.length() == 0)
        {
            return "";
        }
        String s = name.replace('_', ' ').toLowerCase();
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The internal name of a shown usage or event name (the inverse of change). */
    public String reChangeName(String shown)
    {
        return (shown == null) ? "" : shown.trim().replace(' ', '_').toUpperCase();
    }
}
