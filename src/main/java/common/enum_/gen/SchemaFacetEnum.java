package common.enum_.gen;

import common.enum_.Enum;

/** The values of schema facet. */
public class SchemaFacetEnum extends Enum
{
    public static final SchemaFacetEnum LINK_TO_CATALOG_ENUM = new SchemaFacetEnum(0, "LINK_TO_CATALOG", "Link to catalog");
    public static final SchemaFacetEnum LOOKUP_TABLE_ENUM = new SchemaFacetEnum(1, "LOOKUP_TABLE", "Lookup table");
    public static final SchemaFacetEnum NON_PERSISTED_ATTRIBUTE_RULE_ENUM = new SchemaFacetEnum(2, "NON_PERSISTED_ATTRIBUTE_RULE", "Non persisted attribute rule");
    public static final SchemaFacetEnum NUMBER_ENUMERATION_ENUM = new SchemaFacetEnum(3, "NUMBER_ENUMERATION", "Number enumeration");
    public static final SchemaFacetEnum PRECISION_ENUM = new SchemaFacetEnum(4, "PRECISION", "Precision");
    public static final SchemaFacetEnum STRING_ENUMERATION_ENUM = new SchemaFacetEnum(5, "STRING_ENUMERATION", "String enumeration");
    public static final SchemaFacetEnum STRING_ENUMERATION_RULE_ENUM = new SchemaFacetEnum(6, "STRING_ENUMERATION_RULE", "String enumeration rule");
    public static final SchemaFacetEnum VALIDATION_RULE_ENUM = new SchemaFacetEnum(7, "VALIDATION_RULE", "Validation rule");
    public static final SchemaFacetEnum VALUE_RULE_ENUM = new SchemaFacetEnum(8, "VALUE_RULE", "Value rule");

    private static final SchemaFacetEnum[] VALUES = {LINK_TO_CATALOG_ENUM, LOOKUP_TABLE_ENUM, NON_PERSISTED_ATTRIBUTE_RULE_ENUM, NUMBER_ENUMERATION_ENUM, PRECISION_ENUM, STRING_ENUMERATION_ENUM, STRING_ENUMERATION_RULE_ENUM, VALIDATION_RULE_ENUM, VALUE_RULE_ENUM};

    private SchemaFacetEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static SchemaFacetEnum getEnumFromDbName(String db)
    {
        return (SchemaFacetEnum) findByDb(VALUES, db);
    }
}
