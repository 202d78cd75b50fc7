package common.enum_.gen;

import common.enum_.Enum;

/** The ways a job is scheduled. */
public class ScheduleTypeEnum extends Enum
{
    public static final ScheduleTypeEnum IMMEDIATE_ENUM = new ScheduleTypeEnum(0, "IMMEDIATE", "Immediate");
    /** Runs once, at the start given in the schedule's details. */
    public static final ScheduleTypeEnum ONE_TIME_ENUM = new ScheduleTypeEnum(1, "ONE_TIME", "One time");

    private static final ScheduleTypeEnum[] VALUES = {IMMEDIATE_ENUM, ONE_TIME_ENUM};

    private ScheduleTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
