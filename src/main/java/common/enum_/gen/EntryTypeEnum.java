package common.enum_.gen;

import common.enum_.Enum;

/** The values of entry type. */
public class EntryTypeEnum extends Enum
{
    public static final EntryTypeEnum CATEGORY_ENUM = new EntryTypeEnum(0, "CATEGORY", "Category");
    public static final EntryTypeEnum ITEM_ENUM = new EntryTypeEnum(1, "ITEM", "Item");

    private static final EntryTypeEnum[] VALUES = {CATEGORY_ENUM, ITEM_ENUM};

    private EntryTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static EntryTypeEnum getEnumFromDbName(String db)
    {
        return (EntryTypeEnum) findByDb(VALUES, db);
    }
}
