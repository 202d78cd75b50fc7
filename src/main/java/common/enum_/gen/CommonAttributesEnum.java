package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of attributes that catalogs and category trees share. */
public class CommonAttributesEnum extends NonLocalizedEnum
{
    public static final CommonAttributesEnum PRIMARY_KEY_ENUM = new CommonAttributesEnum(0, "PRIMARY_KEY", "PRIMARY_KEY");

    private static final CommonAttributesEnum[] VALUES = {PRIMARY_KEY_ENUM};

    private CommonAttributesEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
