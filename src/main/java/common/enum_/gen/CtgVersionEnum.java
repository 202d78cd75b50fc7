package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of catalog versions. */
public class CtgVersionEnum extends Enum
{
    public static final CtgVersionEnum MANUAL_MODIFICATIONS_ENUM = new CtgVersionEnum(0, "MANUAL_MODIFICATIONS", "Manual modifications");

    private static final CtgVersionEnum[] VALUES = {MANUAL_MODIFICATIONS_ENUM};

    private CtgVersionEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static CtgVersionEnum getEnumFromDbName(String db)
    {
        return (CtgVersionEnum) findByDb(VALUES, db);
    }
}
