/*
 * Defines one way of scheduling a job, immediate, with num 0, stored name IMMEDIATE and text
 * Immediate.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The ways a job is scheduled. */
public class ScheduleTypeEnum extends Enum
{
    public static final ScheduleTypeEnum IMMEDIATE_ENUM = new ScheduleTypeEnum(0, "IMMEDIATE", "Immediate");

    private static final ScheduleTypeEnum[] VALUES = {IMMEDIATE_ENUM};

    private ScheduleTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
