package common.util;

/**
 * Splits a string at a delimiter. Unlike java.util.StringTokenizer it keeps the empty token
 * between two delimiters next to each other, so that lists built side by side (names and ids) stay
 * in step; a delimiter at the very end closes the last token and adds no empty one. A null or
 * empty string has no tokens.
 */
public class AustinTokenizer
{
    private final String text;
    private final String delim;
    private int pos;

    public AustinTokenizer(String text, char delim)
    {
        this(text, String.valueOf(delim));
    }

    public AustinTokenizer(String text, String delim)
    {
        this.text = (text == null) ? "" : text;
        this.delim = delim;
        this.pos = 0;
    }

    public boolean hasMoreTokens()
    {
        return pos < text.length();
    }

    /** The next token, or null where there is none. */
    public String nextToken()
    {
        if (!hasMoreTokens())
        {
            return null;
        }
        int end = text.indexOf(delim, pos);
        String token;
        if (end < 0)
        {
            token = text.substring(pos);
            pos = text.length();
        }
        else
        {
            token = text.substring(pos, end);
            pos = end + delim.length();
        }
        return token;
    }

    /** The number of tokens still to come. */
    public int countTokens()
    {
        int count = 0;
        int p = pos;
        while (p < text.length())
        {
            count++;
            int end = text.indexOf(delim, p);
            p = (end < 0) ? text.length() : end + delim.length();
        }
        return count;
    }
}
