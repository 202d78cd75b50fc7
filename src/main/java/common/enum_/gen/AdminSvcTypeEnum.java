package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The values of admin svc type. */
public class AdminSvcTypeEnum extends NonLocalizedEnum
{
    public static final AdminSvcTypeEnum ADMIN_ENUM = new AdminSvcTypeEnum(0, "ADMIN", "ADMIN");
    public static final AdminSvcTypeEnum APPSVR_ENUM = new AdminSvcTypeEnum(1, "APPSVR", "APPSVR");
    public static final AdminSvcTypeEnum EVENTPROCESSOR_ENUM = new AdminSvcTypeEnum(2, "EVENTPROCESSOR", "EVENTPROCESSOR");
    public static final AdminSvcTypeEnum QUEUEMANAGER_ENUM = new AdminSvcTypeEnum(3, "QUEUEMANAGER", "QUEUEMANAGER");
    public static final AdminSvcTypeEnum SCHEDULER_ENUM = new AdminSvcTypeEnum(4, "SCHEDULER", "SCHEDULER");
    public static final AdminSvcTypeEnum WORKFLOWENGINE_ENUM = new AdminSvcTypeEnum(5, "WORKFLOWENGINE", "WORKFLOWENGINE");

    private static final AdminSvcTypeEnum[] VALUES = {ADMIN_ENUM, APPSVR_ENUM, EVENTPROCESSOR_ENUM, QUEUEMANAGER_ENUM, SCHEDULER_ENUM, WORKFLOWENGINE_ENUM};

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
