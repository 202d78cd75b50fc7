package common.util;

/**
 * A string cut at the first place of a separator: the part before it and the part after it.
 * Where the separator is not there, the whole string is the part before and the part after is "".
 */
public class Separator
{
    public final String sBefore;
    public final String sAfter;

    public Separator(String text, char separator)
    {
        String s = (text == null) ? "" : text;
        int pos = s.indexOf(separator);
        if (pos < 0)
        {
            sBefore = s;
            sAfter = "";
        }
        else
        {
            sBefore = s.substring(0, pos);
            sAfter = s.substring(pos + 1);
        }
    }
}
