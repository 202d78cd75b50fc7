package common.fastcollections;

import java.io.Serializable;
import java.util.LinkedHashMap;

/** A map from int keys to objects, kept in the order the keys were first put. */
public class FastIntObjectHashMap implements Serializable
{
    final LinkedHashMap<Integer, Object> map = new LinkedHashMap<Integer, Object>();

    public Object put(int key, Object value)
    {
        return map.put(key, value);
    }

    public Object get(int key)
    {
        return map.get(key);
    }

    public boolean containsKey(int key)
    {
        return map.containsKey(key);
    }

    public Object remove(int key)
    {
        return map.remove(key);
    }

    public int size()
    {
        return map.size();
    }
}
