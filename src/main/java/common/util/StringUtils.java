package common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** String helpers for request parameters, paths and output. */
public class StringUtils
{
    /** The characters a name may not contain. */
    private static final String INVALID_NAME_CHARS = "[]{}:\\/\"'#@<>,*|";

    /** The value, or the default where it is null or blank. */
    public static String checkString(String value, String defaultValue)
    {
        return isEmpty(value) ? defaultValue : value;
    }

    /** The value, or "" where it is null or blank. */
    public static String checkString(String value)
    {
        return checkString(value, "");
    }

    /** The value as an int, or the default where it is not a number. */
    public static int checkInt(String value, int defaultValue)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }

    public static long checkLong(String value, long defaultValue)
    {
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }

    public static double checkDouble(String value, double defaultValue)
    {
        try
        {
            return Double.parseDouble(value.trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }

    /** True for "true", "on", "yes" and "1"; false for their opposites; else the default. */
    public static boolean checkBoolean(String value, boolean defaultValue)
    {
        if (isEmpty(value))
        {
            return defaultValue;
        }
        String v = value.trim().toLowerCase(Locale.ENGLISH);
        if (v.equals("true") || v.equals("on") || v.equals("yes") || v.equals("1"))
        {
            return true;
        }
        if (v.equals("false") || v.equals("off") || v.equals("no") || v.equals("0"))
        {
            return false;
        }
        return defaultValue;
    }

    /** True where the string is null or holds only blanks. */
    public static boolean isEmpty(String value)
    {
        return value == null || value.trim().length() == 0;
    }

    /** False where the name holds one of the characters names may not contain. */
    public static boolean checkValidChars(String name)
    {
        for (int i = 0; i < name.length(); i++)
        {
            if (INVALID_NAME_CHARS.indexOf(name.charAt(i)) >= 0)
            {
                return false;
            }
        }
        return true;
    }

    /** Every occurrence of from replaced by to. */
    public static String replaceString(String s, String from, String to)
    {
        if (s == null || from == null || from.length() == 0)
        {
            return s;
        }
        return s.replace(from, to == null ? "" : to);
    }

    /** The text on one line: carriage returns and line feeds become spaces. */
    public static String removeCarriageReturnsAndLineFeeds(String s)
    {
        return s == null ? null : s.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
    }

    public static String removeSpaces(String s)
    {
        return s == null ? null : s.replaceAll("\\s", "");
    }

    // ------------------------------------------------------------------ escaping

    /** The text for an HTML page or attribute: &amp;, &lt;, &gt; and quotes as entities. */
    public static String escapeForHTML(String s)
    {
        if (s == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The text for a JavaScript string literal in either quotes. */
    public static String escapeForJS(String s)
    {
        if (s == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '<': sb.append("\\x3C"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Characters outside printable ASCII, and the HTML specials, as numeric entities. */
    public static String escapeWithEntities(String s)
    {
        if (s == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c < 32 || c > 126 || c == '&' || c == '<' || c == '>' || c == '"' || c == '\'')
            {
                sb.append("&#").append((int) c).append(';');
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Numeric entities (&amp;#NN; and &amp;#xNN;) and &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; back to characters. */
    public static String unescapeEntities(String s)
    {
        if (s == null || s.indexOf('&') < 0)
        {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length())
        {
            char c = s.charAt(i);
            int end = (c == '&') ? s.indexOf(';', i) : -1;
            if (end > i + 1 && end - i <= 10)
            {
                String e = s.substring(i + 1, end);
                String r = null;
                try
                {
                    if (e.startsWith("#x") || e.startsWith("#X"))
                    {
                        r = String.valueOf((char) Integer.parseInt(e.substring(2), 16));
                    }
                    else if (e.startsWith("#"))
                    {
                        r = String.valueOf((char) Integer.parseInt(e.substring(1)));
                    }
                }
                catch (NumberFormatException ex)
                {
                    r = null;
                }
                if (e.equals("amp")) r = "&";
                else if (e.equals("lt")) r = "<";
                else if (e.equals("gt")) r = ">";
                else if (e.equals("quot")) r = "\"";
                else if (e.equals("apos")) r = "'";
                if (r != null)
                {
                    sb.append(r);
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** The text for a textarea: every '&lt;' as an entity, so no tag can close it. */
    public static String getRidOfLessThan(String s)
    {
        return s == null ? "" : s.replace("<", "&lt;");
    }

    /** A user's search text for a LIKE in quotes: upper case, quotes doubled, '*' as '%'. */
    public static String escapeSqlSearch(String s)
    {
        return toSqlUpperCase(checkString(s, "").replace("'", "''").replace('*', '%'));
    }

    /** A text for a LIKE pattern, matched literally: '\', '%' and '_' escaped with '\'. */
    public static String escapeSqlLike(String s)
    {
        return checkString(s, "").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    public static String toSqlUpperCase(String s)
    {
        return s == null ? null : s.toUpperCase(Locale.ENGLISH);
    }

    /** A name that is safe as a file name: characters other than letters, digits, '.', '-' and '_' become '_'. */
    public static String escapeFileName(String name)
    {
        return name == null ? "" : name.replaceAll("[^\\p{L}\\p{N}._-]", "_");
    }

    // ------------------------------------------------------------------ query strings

    /**
     * A query string as one value that survives a link, a JavaScript string and the "|" of a stored
     * bookmark: '~', '&amp;', '=', '|' and quotes are coded with '~'. unpackQueryString reverses it.
     */
    public static String packQueryString(String query)
    {
        if (query == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(query.length() + 8);
        for (int i = 0; i < query.length(); i++)
        {
            char c = query.charAt(i);
            int code = PACKED.indexOf(c);
            if (code >= 0)
            {
                sb.append('~').append(code);
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String unpackQueryString(String packed)
    {
        if (packed == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(packed.length());
        for (int i = 0; i < packed.length(); i++)
        {
            char c = packed.charAt(i);
            if (c == '~' && i + 1 < packed.length() && Character.isDigit(packed.charAt(i + 1)) && packed.charAt(i + 1) - '0' < PACKED.length())
            {
                sb.append(PACKED.charAt(packed.charAt(++i) - '0'));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static final String PACKED = "~&=|'\"";

    // ------------------------------------------------------------------ lists and paths

    /** The fields of a string split at a separator, empty fields kept; null for null. */
    public static String[] getFields(String s, String separator)
    {
        if (s == null)
        {
            return null;
        }
        List<String> list = split(s, separator);
        return list.toArray(new String[list.size()]);
    }

    /** The pieces of a string split at a separator (not a pattern), empty pieces kept. */
    public static List<String> split(String s, String separator)
    {
        List<String> list = new ArrayList<String>();
        if (s == null)
        {
            return list;
        }
        int start = 0;
        int pos;
        while ((pos = s.indexOf(separator, start)) >= 0)
        {
            list.add(s.substring(start, pos));
            start = pos + separator.length();
        }
        list.add(s.substring(start));
        return list;
    }

    /** The non-empty pieces of a string split at a separator. */
    public static ArrayList deserialize(String s, String separator)
    {
        ArrayList list = new ArrayList();
        for (String piece : split(s, separator))
        {
            if (piece.length() > 0)
            {
                list.add(piece);
            }
        }
        return list;
    }

    /** The trimmed, non-empty values of a comma separated string, in their order. */
    public static Set getSetForCSVString(String csv)
    {
        Set set = new LinkedHashSet();
        for (String piece : split(csv, ","))
        {
            if (piece.trim().length() > 0)
            {
                set.add(piece.trim());
            }
        }
        return set;
    }

    public static String getCSVStringForSet(Set set)
    {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = set.iterator(); i.hasNext();)
        {
            sb.append(i.next());
            if (i.hasNext())
            {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /** The errors of a list, one a line. */
    public static String formatErrors(List errors)
    {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = errors.iterator(); i.hasNext();)
        {
            sb.append(i.next());
            if (i.hasNext())
            {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /** The path joined onto the base with exactly one "/" between them. */
    public static String concatPath(String base, String path)
    {
        if (isEmpty(path))
        {
            return base;
        }
        if (base.endsWith("/") && path.startsWith("/"))
        {
            return base + path.substring(1);
        }
        if (base.endsWith("/") || path.startsWith("/"))
        {
            return base + path;
        }
        return base + "/" + path;
    }

    /** The last part of a path or URL, after the last '/' or '\'. */
    public static String getNameFromPath(String path)
    {
        if (path == null)
        {
            return "";
        }
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\')) + 1);
    }

    /**
     * The path before its last '/': the folder of a document ("/a/b" for "/a/b/c"), and the folder
     * itself for a folder path ending with '/' ("/a/b" for "/a/b/"); "" for a name alone.
     */
    public static String getParentPath(String path)
    {
        if (path == null)
        {
            return "";
        }
        int pos = path.lastIndexOf('/');
        return pos < 0 ? "" : path.substring(0, pos);
    }
}
