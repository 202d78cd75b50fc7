/*
 * Names four states a scheduled job can have, with nums 0 to 3, and maps a stored state name back
 * to its constant through getEnumFromDbName.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The states of a scheduled job. */
public class ScheduleStatusEnum extends Enum
{
    public static final ScheduleStatusEnum COMPLETED_ENUM = new ScheduleStatusEnum(0, "COMPLETED", "Completed");
    public static final ScheduleStatusEnum ERROR_ENUM = new ScheduleStatusEnum(1, "ERROR", "Error");
    public static final ScheduleStatusEnum RUNNING_ENUM = new ScheduleStatusEnum(2, "RUNNING", "Running");
    public static final ScheduleStatusEnum SYSTEM_ENUM = new ScheduleStatusEnum(3, "SYSTEM", "System");

    /**
     * The lookup searches only this array, so a new state must be listed here to be found by its
     * name.
     */
    private static final ScheduleStatusEnum[] VALUES = {COMPLETED_ENUM, ERROR_ENUM, RUNNING_ENUM, SYSTEM_ENUM};

    private ScheduleStatusEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static ScheduleStatusEnum getEnumFromDbName(String db)
    {
        return (ScheduleStatusEnum) findByDb(VALUES, db);
    }
}
