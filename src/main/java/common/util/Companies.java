package common.util;

/** Company ids as pages receive them. */
public class Companies
{
    /** The company id of the text, or -1 when it is no number. */
    public static int check(String companyId)
    {
        return StringUtils.checkInt(companyId, -1);
    }
}
