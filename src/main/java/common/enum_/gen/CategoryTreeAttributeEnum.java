package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the attributes a category tree stores beside its columns. */
public class CategoryTreeAttributeEnum extends NonLocalizedEnum
{
    public static final CategoryTreeAttributeEnum INHERITANCE_ON_ENUM = new CategoryTreeAttributeEnum(0, "INHERITANCE_ON", "INHERITANCE_ON");

    private static final CategoryTreeAttributeEnum[] VALUES = {INHERITANCE_ON_ENUM};

    private CategoryTreeAttributeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
