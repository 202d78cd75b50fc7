package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of attribute collections: general ones, and inheritance ones that hold sub spec attributes. */
public class AttributeGroupTypeEnum extends Enum
{
    public static final AttributeGroupTypeEnum GENERAL_ENUM = new AttributeGroupTypeEnum(0, "GENERAL", "General");
    public static final AttributeGroupTypeEnum INHERITANCE_ENUM = new AttributeGroupTypeEnum(1, "INHERITANCE", "Inheritance");

    private static final AttributeGroupTypeEnum[] VALUES = {GENERAL_ENUM, INHERITANCE_ENUM};

    private AttributeGroupTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static AttributeGroupTypeEnum getEnumFromDbName(String db)
    {
        return (AttributeGroupTypeEnum) findByDb(VALUES, db);
    }
}
