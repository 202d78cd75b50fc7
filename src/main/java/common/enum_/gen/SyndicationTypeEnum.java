package common.enum_.gen;

import common.enum_.Enum;

/** What an export writes: the items of the catalog's version, or those added or changed since an older version. */
public class SyndicationTypeEnum extends Enum
{
    public static final SyndicationTypeEnum ITEMS_ENUM = new SyndicationTypeEnum(0, "ITEMS", "Items of that version");
    public static final SyndicationTypeEnum DIFFERENCES_ENUM = new SyndicationTypeEnum(1, "DIFFERENCES",
        "Differences with an older version");

    private static final SyndicationTypeEnum[] VALUES = {ITEMS_ENUM, DIFFERENCES_ENUM};

    private SyndicationTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The types, in their order. */
    public static SyndicationTypeEnum[] getValues()
    {
        return VALUES.clone();
    }

    /** The value stored under the name; null for an unknown name. */
    public static SyndicationTypeEnum getEnumFromDbName(String db)
    {
        return (SyndicationTypeEnum) findByDb(VALUES, db);
    }
}
