/*
 * Defines the seven spec kinds as constants numbered 0 to 6, each with a stored name and a text;
 * VALUES holds them in number order, and getEnums and the name lookup both work from that one
 * array.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of specs. */
public class SpecTypeEnum extends Enum
{
    public static final SpecTypeEnum PRIMARY_SPEC_ENUM = new SpecTypeEnum(0, "PRIMARY_SPEC", "Primary spec");
    public static final SpecTypeEnum SECONDARY_SPEC_ENUM = new SpecTypeEnum(1, "SECONDARY_SPEC", "Secondary spec");
    public static final SpecTypeEnum SUB_SPEC_ENUM = new SpecTypeEnum(2, "SUB_SPEC", "Sub spec");
    public static final SpecTypeEnum FILE_SPEC_ENUM = new SpecTypeEnum(3, "FILE_SPEC", "File spec");
    public static final SpecTypeEnum LKP_SPEC_ENUM = new SpecTypeEnum(4, "LKP_SPEC", "Lookup table spec");
    public static final SpecTypeEnum MKT_SPEC_ENUM = new SpecTypeEnum(5, "MKT_SPEC", "Destination spec");
    public static final SpecTypeEnum SCRIPT_INPUT_SPEC_ENUM = new SpecTypeEnum(6, "SCRIPT_INPUT_SPEC", "Script input spec");

    /**
     * getEnums returns exactly this array's entries, so a constant added above must also be added
     * here, in number order, to be listed.
     */
    private static final SpecTypeEnum[] VALUES = {PRIMARY_SPEC_ENUM, SECONDARY_SPEC_ENUM, SUB_SPEC_ENUM, FILE_SPEC_ENUM,
        LKP_SPEC_ENUM, MKT_SPEC_ENUM, SCRIPT_INPUT_SPEC_ENUM};

    private SpecTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** All the values, in their order. */
    public static SpecTypeEnum[] getEnums()
    {
        // Returns a copy, so callers can reorder or overwrite its entries without changing VALUES.
        return VALUES.clone();
    }

    /** The value stored under the name; null for an unknown name. */
    public static SpecTypeEnum getEnumFromDbName(String db)
    {
        return (SpecTypeEnum) findByDb(VALUES, db);
    }
}
