/*
 * Defines four kinds of data source, numbered 0 to 3, each with a stored name and a readable text,
 * and maps a stored name back to its kind through the VALUES table.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of data sources that feed imports. */
public class DataSourceTypeEnum extends Enum
{
    public static final DataSourceTypeEnum DOC_STORE_ENUM = new DataSourceTypeEnum(0, "DOC_STORE", "Document store");
    public static final DataSourceTypeEnum PULL_FTP_ENUM = new DataSourceTypeEnum(1, "PULL_FTP", "FTP (pull)");
    public static final DataSourceTypeEnum PUSH_WWW_ENUM = new DataSourceTypeEnum(2, "PUSH_WWW", "Upload (push)");
    public static final DataSourceTypeEnum STAGING_AREA_ENUM = new DataSourceTypeEnum(3, "STAGING_AREA", "Staging area");

    /**
     * In number order; getEnumFromDbName hands only this array to findByDb, so a kind left out of
     * it cannot be reached by name.
     */
    private static final DataSourceTypeEnum[] VALUES = {DOC_STORE_ENUM, PULL_FTP_ENUM, PUSH_WWW_ENUM,
        STAGING_AREA_ENUM};

    private DataSourceTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static DataSourceTypeEnum getEnumFromDbName(String db)
    {
        return (DataSourceTypeEnum) findByDb(VALUES, db);
    }
}
