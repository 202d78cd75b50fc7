/*
 * Defines the eleven basic types as constants, each with a number from 0 to 10, a stored name and
 * a readable text, and maps a stored name back to its constant through the VALUES table.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The basic types of spec attributes; a lookup table attribute has num 10, which the differences pages test. */
public class BasicTypeEnum extends Enum
{
    public static final BasicTypeEnum STRING_ENUM = new BasicTypeEnum(0, "STRING", "String");
    public static final BasicTypeEnum NUMBER_ENUM = new BasicTypeEnum(1, "NUMBER", "Number");
    public static final BasicTypeEnum INTEGER_ENUM = new BasicTypeEnum(2, "INTEGER", "Integer");
    public static final BasicTypeEnum DATE_ENUM = new BasicTypeEnum(3, "DATE", "Date");
    public static final BasicTypeEnum NUMBER_ENUMERATION_ENUM = new BasicTypeEnum(4, "NUMBER_ENUMERATION", "Number enumeration");
    public static final BasicTypeEnum GROUPING_ENUM = new BasicTypeEnum(5, "GROUPING", "Grouping");
    public static final BasicTypeEnum STRING_ENUMERATION_ENUM = new BasicTypeEnum(6, "STRING_ENUMERATION", "String enumeration");
    public static final BasicTypeEnum TIMEZONE_ENUM = new BasicTypeEnum(7, "TIMEZONE", "Timezone");
    public static final BasicTypeEnum PERIOD_ENUM = new BasicTypeEnum(8, "PERIOD", "Period");
    public static final BasicTypeEnum RELATIONSHIP_ENUM = new BasicTypeEnum(9, "RELATIONSHIP", "Relationship");
    public static final BasicTypeEnum LOOKUP_TABLE_ENUM = new BasicTypeEnum(10, "LOOKUP_TABLE", "Lookup table");

    /**
     * Lists every constant in number order; getEnumFromDbName hands only this array to findByDb,
     * so a new type must be added here as well as declared as a field, or a lookup of its stored
     * name will not reach it.
     */
    private static final BasicTypeEnum[] VALUES = {STRING_ENUM, NUMBER_ENUM, INTEGER_ENUM, DATE_ENUM,
        NUMBER_ENUMERATION_ENUM, GROUPING_ENUM, STRING_ENUMERATION_ENUM, TIMEZONE_ENUM, PERIOD_ENUM, RELATIONSHIP_ENUM,
        LOOKUP_TABLE_ENUM};

    /**
     * The constructor is private, so the eleven constants above are the only instances of this
     * class, and a new type can only be added here.
     */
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
