package common.fastcollections;

import java.util.Iterator;
import java.util.Map;

/**
 * Walks the entries of a FastIntObjectHashMap: advance() moves to the next entry, whose key() and
 * value() are then read.
 */
public class FastIntObjectIterator
{
    private final Iterator<Map.Entry<Integer, Object>> entries;
    private Map.Entry<Integer, Object> current;

    public FastIntObjectIterator(FastIntObjectHashMap map)
    {
        entries = map.map.entrySet().iterator();
    }

    public boolean hasNext()
    {
        return entries.hasNext();
    }

    public void advance()
    {
        current = entries.next();
    }

    public int key()
    {
        return current.getKey();
    }

    public Object value()
    {
        return current.getValue();
    }
}
