package common.interpreter.util;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Helpers for the pages that run scripts: the values and writers they hand to a script. */
public class ScriptUtils
{
    /** The values of a multi-valued request parameter as a map from their index (0, 1, ...) to the value. */
    public static HashMap buildHashMapFromArray(Object[] values)
    {
        HashMap map = new HashMap();
        for (int i = 0; i < values.length; i++)
        {
            map.put(Integer.valueOf(i), values[i]);
        }
        return map;
    }

    /** The values of a map in the order of its keys. */
    public static ArrayList buildArrayListFromHashMap(HashMap map)
    {
        ArrayList list = new ArrayList();
        if (map != null)
        {
            list.addAll(new TreeMap(map).values());
        }
        return list;
    }

    /**
     * A writer for a script's err and wrn that collects into the buffer, each line headed by the
     * kind of script and its name, e.g. "[Custom Page: Name of page] message".
     */
    public static PrintWriter getPrintWriter(final StringBuffer buffer, String type, String name)
    {
        final String head = "[" + type + ": " + name + "] ";
        return new PrintWriter(new Writer()
        {
            private boolean lineStart = true;

            public void write(char[] cbuf, int off, int len)
            {
                for (int i = off; i < off + len; i++)
                {
                    if (lineStart)
                    {
                        buffer.append(head);
                        lineStart = false;
                    }
                    buffer.append(cbuf[i]);
                    if (cbuf[i] == '\n')
                    {
                        lineStart = true;
                    }
                }
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        }, true);
    }
}
