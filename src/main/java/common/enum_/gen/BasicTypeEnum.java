package common.enum_.gen;

import common.enum_.Enum;

/** The values of basic type. */
public class BasicTypeEnum extends Enum
{
    public static final BasicTypeEnum GROUPING_ENUM = new BasicTypeEnum(0, "GROUPING", "Grouping");
    public static final BasicTypeEnum NUMBER_ENUM = new BasicTypeEnum(1, "NUMBER", "Number");
    public static final BasicTypeEnum PERIOD_ENUM = new BasicTypeEnum(2, "PERIOD", "Period");
    public static final BasicTypeEnum RELATIONSHIP_ENUM = new BasicTypeEnum(3, "RELATIONSHIP", "Relationship");
    public static final BasicTypeEnum STRING_ENUM = new BasicTypeEnum(4, "STRING", "String");

    private static final BasicTypeEnum[] VALUES = {GROUPING_ENUM, NUMBER_ENUM, PERIOD_ENUM, RELATIONSHIP_ENUM, STRING_ENUM};

    private BasicTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static BasicTypeEnum getEnumFromDbName(String db)
    {
        return (BasicTypeEnum) findByDb(VALUES, db);
    }
}
