package common.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Objects that pages keep for the rest of the session, by name. */
public class SessionContext implements Serializable
{
    private final Map<String, Object> values = new HashMap<String, Object>();

    public Object getFromSession(String name)
    {
        return values.get(name);
    }

    public void saveIntoSession(String name, Object value)
    {
        values.put(name, value);
    }

    /** Drops the objects kept under names that begin with the type's name (a SessionBeanEnum's stored name). */
    public void flushSessionCacheByType(String typeName)
    {
        for (Iterator<String> i = values.keySet().iterator(); i.hasNext();)
        {
            if (i.next().startsWith(typeName))
            {
                i.remove();
            }
        }
    }

    /** Drops every object of the given class. */
    public void flushSessionCacheByType(Class type)
    {
        for (Iterator<Object> i = values.values().iterator(); i.hasNext();)
        {
            if (type.isInstance(i.next()))
            {
                i.remove();
            }
        }
    }
}
