package common.enum_.gen;

import common.enum_.Enum;

/**
 * The kinds of differences between two catalog versions; ALL stands for every kind (its text is "All", the value
 * the selection page sends when every box is checked).
 */
public class DiffTypeEnum extends Enum
{
    public static final DiffTypeEnum ADDED_ENUM = new DiffTypeEnum(0, "ADDED", "Added");
    public static final DiffTypeEnum DELETED_ENUM = new DiffTypeEnum(1, "DELETED", "Deleted");
    public static final DiffTypeEnum MODIFIED_ENUM = new DiffTypeEnum(2, "MODIFIED", "Modified");
    public static final DiffTypeEnum UNCHANGED_ENUM = new DiffTypeEnum(3, "UNCHANGED", "Unchanged");
    public static final DiffTypeEnum ALL_ENUM = new DiffTypeEnum(4, "ALL", "All");

    private static final DiffTypeEnum[] VALUES = {ADDED_ENUM, DELETED_ENUM, MODIFIED_ENUM, UNCHANGED_ENUM, ALL_ENUM};

    private DiffTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static DiffTypeEnum getEnumFromDbName(String db)
    {
        return (DiffTypeEnum) findByDb(VALUES, db);
    }

    /** The value with the number; null for an unknown number. */
    public static DiffTypeEnum getEnumFromIntValue(int num)
    {
        return (DiffTypeEnum) findByNum(VALUES, num);
    }
}
