package common.enum_.gen;

import common.enum_.Enum;

/**
 * The kinds of places files go to or come from (the types of distributions): an FTP server, an
 * e-mail address, a URL posted to, a script, an FTP folder an import takes its file from, and a
 * staging area of the document store.
 */
public class LocModeEnum extends Enum
{
    public static final LocModeEnum FTP_ENUM = new LocModeEnum(0, "FTP", "FTP");
    public static final LocModeEnum EMAIL_ENUM = new LocModeEnum(1, "EMAIL", "E-mail");
    public static final LocModeEnum HTTP_POST_ENUM = new LocModeEnum(2, "HTTP_POST", "HTTP post");
    public static final LocModeEnum INCOMING_FTP_ENUM = new LocModeEnum(4, "INCOMING_FTP", "Incoming Ftp");
    public static final LocModeEnum SCRIPT_ENUM = new LocModeEnum(5, "SCRIPT", "Custom (script)");
    public static final LocModeEnum STAGING_AREA_ENUM = new LocModeEnum(6, "STAGING_AREA", "Staging area");

    private static final LocModeEnum[] VALUES = {FTP_ENUM, EMAIL_ENUM, HTTP_POST_ENUM, INCOMING_FTP_ENUM, SCRIPT_ENUM,
        STAGING_AREA_ENUM};

    /** The types a user makes distributions of (staging areas make their own, imports their incoming FTP). */
    public static final LocModeEnum[] DISTRIBUTION_TYPES = {FTP_ENUM, EMAIL_ENUM, HTTP_POST_ENUM, SCRIPT_ENUM};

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
