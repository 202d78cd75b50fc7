package common.util.common;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named values handed on as a whole, e.g. the parameters of a scheduled job (one text value a name). */
public class Attributes implements Serializable, common.util.interfaces.IAttributes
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

    /** The values by name, each an ArrayList of its one text. */
    public java.util.HashMap getAll()
    {
        java.util.HashMap all = new java.util.HashMap();
        for (Map.Entry<String, String> e : values.entrySet())
        {
            java.util.ArrayList list = new java.util.ArrayList();
            list.add(e.getValue());
            all.put(e.getKey(), list);
        }
        return all;
    }

    /** The values as one text: "name=value" pairs joined by '&', names and values URL-encoded (UTF-8). */
    public String flatten()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet())
        {
            sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    /** The values of a text that flatten wrote; null or "" gives none. */
    public static common.util.interfaces.IAttributes unflatten(String text)
    {
        Attributes a = new Attributes();
        if (text == null || text.length() == 0)
        {
            return a;
        }
        String[] pairs = text.split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            int eq = pairs[i].indexOf('=');
            String name = (eq < 0) ? pairs[i] : pairs[i].substring(0, eq);
            String value = (eq < 0) ? "" : pairs[i].substring(eq + 1);
            a.addToValues(decode(name), decode(value));
        }
        return a;
    }

    private static String encode(String s)
    {
        return java.net.URLEncoder.encode((s == null) ? "" : s, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String decode(String s)
    {
        return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }
}
