package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of entry processor runs. */
public class EntryProcessorTypeEnum extends Enum
{
    public static final EntryProcessorTypeEnum ITEM_MACRO_ENUM = new EntryProcessorTypeEnum(0, "ITEM_MACRO", "Item macro");
    public static final EntryProcessorTypeEnum ITEM_SAVE_ENUM = new EntryProcessorTypeEnum(1, "ITEM_SAVE", "Item save");

    private static final EntryProcessorTypeEnum[] VALUES = {ITEM_MACRO_ENUM, ITEM_SAVE_ENUM};

    private EntryProcessorTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static EntryProcessorTypeEnum getEnumFromDbName(String db)
    {
        return (EntryProcessorTypeEnum) findByDb(VALUES, db);
    }
}
