package common.enum_.gen;

import common.enum_.Enum;

/** The states of an entry processor run. */
public class EntryProcessorStatusEnum extends Enum
{
    public static final EntryProcessorStatusEnum COMPLETED_ENUM = new EntryProcessorStatusEnum(0, "COMPLETED", "Completed");
    public static final EntryProcessorStatusEnum ERROR_ENUM = new EntryProcessorStatusEnum(1, "ERROR", "Error");
    public static final EntryProcessorStatusEnum RUNNING_ENUM = new EntryProcessorStatusEnum(2, "RUNNING", "Running");

    private static final EntryProcessorStatusEnum[] VALUES = {COMPLETED_ENUM, ERROR_ENUM, RUNNING_ENUM};

    private EntryProcessorStatusEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static EntryProcessorStatusEnum getEnumFromDbName(String db)
    {
        return (EntryProcessorStatusEnum) findByDb(VALUES, db);
    }
}
