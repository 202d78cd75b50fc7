package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of entries: items (num 0) and categories (num 1); the user defined logs store the num. */
public class EntryTypeEnum extends Enum
{
    public static final EntryTypeEnum ITEM_ENUM = new EntryTypeEnum(0, "ITEM", "Item");
    public static final EntryTypeEnum CATEGORY_ENUM = new EntryTypeEnum(1, "CATEGORY", "Category");

    private static final EntryTypeEnum[] VALUES = {ITEM_ENUM, CATEGORY_ENUM};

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
