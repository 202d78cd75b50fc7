package common.enum_;

/** An enumeration whose text is the same in every locale, such as a path or a name. */
public class NonLocalizedEnum extends Enum
{
    protected NonLocalizedEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    public String getNonLocalizedString()
    {
        return str;
    }
}
