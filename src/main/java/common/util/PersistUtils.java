package common.util;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;

/**
 * Page settings kept for the session: a page saves a value under a name (and an optional prefix
 * that tells pages apart), and reads it back where the request does not carry the parameter.
 */
public class PersistUtils
{
    private static String key(String prefix, String name)
    {
        return "persist:" + ((prefix == null) ? "" : prefix + ":") + name;
    }

    /** The request's parameter of the name where it has one, otherwise the value saved for the session (null for none). */
    public static String getParameter(HttpServletRequest request, AustinContext ctx, String prefix, String name)
    {
        String value = (request == null) ? null : request.getParameter(name);
        if (value != null)
        {
            return value;
        }
        return (String) ctx.getSessionContext().getFromSession(key(prefix, name));
    }

    /** Saves the value for the session. */
    public static void saveParameter(AustinContext ctx, String prefix, String name, String value)
    {
        ctx.getSessionContext().saveIntoSession(key(prefix, name), value);
    }
}
