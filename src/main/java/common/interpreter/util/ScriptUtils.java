package common.interpreter.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.error.AustinException;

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

    /**
     * Puts the values of an input parameters document of the document store into a script's
     * input: the document's content holds one "name=value" line per parameter (properties
     * format). Nothing is put for a null path or a missing document.
     */
    public static void readParamsDoc(AustinContext ctx, String path, HashMap input) throws AustinException
    {
        if (path == null)
        {
            return;
        }
        IDoc doc = ctx.getDocStoreMgr().get(path, false);
        if (doc == null)
        {
            return;
        }
        Properties params = new Properties();
        try
        {
            params.load(doc.getContentReader());
        }
        catch (IOException e)
        {
            throw new AustinException("Cannot read the input parameters " + path, e);
        }
        input.putAll(params);
    }
}
