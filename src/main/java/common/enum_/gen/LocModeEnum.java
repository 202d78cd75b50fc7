package common.enum_.gen;

import common.enum_.Enum;

/** The places an import takes its file from. */
public class LocModeEnum extends Enum
{
    public static final LocModeEnum INCOMING_FTP_ENUM = new LocModeEnum(0, "INCOMING_FTP", "Incoming FTP");
    public static final LocModeEnum STAGING_AREA_ENUM = new LocModeEnum(1, "STAGING_AREA", "Staging area");

    private static final LocModeEnum[] VALUES = {INCOMING_FTP_ENUM, STAGING_AREA_ENUM};

    private LocModeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static LocModeEnum getEnumFromDbName(String db)
    {
        return (LocModeEnum) findByDb(VALUES, db);
    }
}
