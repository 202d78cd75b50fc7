package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The kinds of services of the program; a value's str is the service type name the services report. */
public class AdminSvcTypeEnum extends NonLocalizedEnum
{
    public static final AdminSvcTypeEnum ADMIN_ENUM = new AdminSvcTypeEnum(0, "ADMIN", "admin");
    public static final AdminSvcTypeEnum APPSVR_ENUM = new AdminSvcTypeEnum(1, "APPSVR", "appsvr");
    public static final AdminSvcTypeEnum EVENTPROCESSOR_ENUM = new AdminSvcTypeEnum(2, "EVENTPROCESSOR", "eventprocessor");
    public static final AdminSvcTypeEnum QUEUEMANAGER_ENUM = new AdminSvcTypeEnum(3, "QUEUEMANAGER", "queuemanager");
    public static final AdminSvcTypeEnum SCHEDULER_ENUM = new AdminSvcTypeEnum(4, "SCHEDULER", "scheduler");
    public static final AdminSvcTypeEnum WORKFLOWENGINE_ENUM = new AdminSvcTypeEnum(5, "WORKFLOWENGINE", "workflowengine");

    private static final AdminSvcTypeEnum[] VALUES = {ADMIN_ENUM, APPSVR_ENUM, EVENTPROCESSOR_ENUM, QUEUEMANAGER_ENUM,
        SCHEDULER_ENUM, WORKFLOWENGINE_ENUM};

    private AdminSvcTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value with the text; null if none has it. */
    public static AdminSvcTypeEnum getEnumFromStrValue(String str)
    {
        return (AdminSvcTypeEnum) findByStr(VALUES, str);
    }
}
