package common.enum_.gen;

import common.enum_.Enum;

/** The display options of the catalog differences page: only the items that differ, or all items. */
public class CatDifferenceEnum extends Enum
{
    public static final CatDifferenceEnum DIFFERENT_ITEMS_ENUM = new CatDifferenceEnum(0, "DIFFERENT_ITEMS", "Items that differ");
    public static final CatDifferenceEnum ALL_ITEMS_ENUM = new CatDifferenceEnum(1, "ALL_ITEMS", "All items");

    private static final CatDifferenceEnum[] VALUES = {DIFFERENT_ITEMS_ENUM, ALL_ITEMS_ENUM};

    private CatDifferenceEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value with the number; null for an unknown number. */
    public static CatDifferenceEnum getEnumFromIntValue(int num)
    {
        return (CatDifferenceEnum) findByNum(VALUES, num);
    }
}
