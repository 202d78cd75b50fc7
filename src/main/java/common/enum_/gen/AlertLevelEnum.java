package common.enum_.gen;

import common.enum_.Enum;

/** The levels of alerts, from information to system alerts; stored in lower case, as the events name them. */
public class AlertLevelEnum extends Enum
{
    public static final AlertLevelEnum INFORMATION_ENUM = new AlertLevelEnum(0, "information", "Information");
    public static final AlertLevelEnum WARNING_ENUM = new AlertLevelEnum(1, "warning", "Warning");
    public static final AlertLevelEnum ERROR_ENUM = new AlertLevelEnum(2, "error", "Error");
    public static final AlertLevelEnum SYSTEM_ENUM = new AlertLevelEnum(3, "system", "System");
    public static final AlertLevelEnum ACTIONABLE_ENUM = new AlertLevelEnum(4, "actionable", "Actionable");

    private static final AlertLevelEnum[] VALUES = {INFORMATION_ENUM, WARNING_ENUM, ERROR_ENUM, SYSTEM_ENUM,
        ACTIONABLE_ENUM};

    private AlertLevelEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static AlertLevelEnum getEnumFromDbName(String db)
    {
        return (AlertLevelEnum) findByDb(VALUES, db);
    }
}
