package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The kinds of document store accesses that the audit records. */
public class DocAuditTypeEnum extends NonLocalizedEnum
{
    public static final DocAuditTypeEnum CREATE_ENUM = new DocAuditTypeEnum(0, "CREATE", "CREATE");
    public static final DocAuditTypeEnum DELETE_ENUM = new DocAuditTypeEnum(1, "DELETE", "DELETE");
    public static final DocAuditTypeEnum READ_ENUM = new DocAuditTypeEnum(2, "READ", "READ");
    public static final DocAuditTypeEnum WRITE_ENUM = new DocAuditTypeEnum(3, "WRITE", "WRITE");

    private static final DocAuditTypeEnum[] VALUES = {CREATE_ENUM, DELETE_ENUM, READ_ENUM, WRITE_ENUM};

    private DocAuditTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static DocAuditTypeEnum getEnumFromDbName(String db)
    {
        return (DocAuditTypeEnum) findByDb(VALUES, db);
    }
}
