package common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** Lists to and from delimited strings, and SQL "in" lists within the database's limit. */
public class DelimitedStringTools
{
    /** The most expressions the database takes in one "in" list. */
    public static final int MAX_IN_EXPRESSIONS = 1000;

    /** The values joined by commas. */
    public static String buildCSV(Collection values)
    {
        return arrayListToDelim(values, ",");
    }

    /** The values joined by the delimiter ("" for none). */
    public static String arrayListToDelim(Collection values, String delim)
    {
        StringBuilder sb = new StringBuilder();
        if (values != null)
        {
            boolean first = true;
            for (Iterator it = values.iterator(); it.hasNext(); first = false)
            {
                if (!first)
                {
                    sb.append(delim);
                }
                sb.append(it.next());
            }
        }
        return sb.toString();
    }

    /** The ints joined by the delimiter ("" for none). */
    public static String arrayListToDelim(MultiTypeList values, String delim)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; values != null && i < values.size(); i++)
        {
            sb.append(i == 0 ? "" : delim).append(values.getInt(i));
        }
        return sb.toString();
    }

    /** The tokens of the string between the delimiters, empty ones kept; none for a null or empty string. */
    public static ArrayList delimStringToStringArrayList(String text, String delim)
    {
        ArrayList list = new ArrayList();
        AustinTokenizer tok = new AustinTokenizer(text, delim);
        while (tok.hasMoreTokens())
        {
            list.add(tok.nextToken());
        }
        return list;
    }

    /** The numbers of the string between the delimiters; empty and non-numeric tokens are left out. */
    public static MultiTypeList delimStringToIntArrayList(String text, String delim)
    {
        MultiTypeList list = new MultiTypeList();
        AustinTokenizer tok = new AustinTokenizer(text, delim);
        while (tok.hasMoreTokens())
        {
            String token = tok.nextToken().trim();
            try
            {
                list.addInt(Integer.parseInt(token));
            }
            catch (NumberFormatException e)
            {
                // not a number: left out
            }
        }
        return list;
    }

    /**
     * An SQL condition "prefix (v1, v2, ...)" for the values, split into several such lists joined
     * by "or" where there are more than the database takes in one, all in brackets; with quote, each
     * value is put in single quotes (a quote inside doubled). No values give "prefix (null)", which
     * matches nothing.
     */
    public static String fixInStatementMaxExpression(String prefix, Collection values, boolean quote)
    {
        StringBuilder sb = new StringBuilder("(");
        if (values == null || values.isEmpty())
        {
            return sb.append(prefix).append(" (null))").toString();
        }
        int n = 0;
        for (Iterator it = values.iterator(); it.hasNext(); n++)
        {
            if (n % MAX_IN_EXPRESSIONS == 0)
            {
                sb.append(n == 0 ? "" : ") or ").append(prefix).append(" (");
            }
            else
            {
                sb.append(", ");
            }
            String value = String.valueOf(it.next());
            sb.append(quote ? "'" + value.replace("'", "''") + "'" : value);
        }
        return sb.append("))").toString();
    }
}
