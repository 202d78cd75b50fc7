package common.util.common;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named values handed on as a whole, e.g. the parameters of a scheduled job (one text value a name). */
public class Attributes implements Serializable
{
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    /** Sets the value of the name (a number is kept as its text). */
    public void addToValues(String name, Object value)
    {
        values.put(name, (value == null) ? null : String.valueOf(value));
    }

    public void addToValues(String name, int value)
    {
        addToValues(name, Integer.valueOf(value));
    }

    /** The values by name, in the order they were set. */
    public Map<String, String> getValues()
    {
        return new LinkedHashMap<String, String>(values);
    }

    /** Sets the text value of the name. */
    public void setValue(String name, String value)
    {
        values.put(name, value);
    }

    /** The text value of the name, or null. */
    public String getValue(String name)
    {
        return values.get(name);
    }
}
