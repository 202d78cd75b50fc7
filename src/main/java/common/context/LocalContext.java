/*
 * Keeps the current page's id and the objects that page stores by key; switching to a different
 * page id drops every stored object.
 */
package common.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** What the current page keeps for itself: its id and named objects. */
public class LocalContext implements Serializable
{
    private int page = -1;
    private final Map<Object, Object> values = new HashMap<Object, Object>();

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        // Setting the same id again, e.g. 5 then 5, keeps the stored objects.
        if (page != this.page)
        {
            values.clear();
        }
        this.page = page;
    }

    public Object get(Object key)
    {
        return values.get(key);
    }

    public void put(Object key, Object value)
    {
        values.put(key, value);
    }
}
