/*
 * Lists the facets a spec attribute can carry, each with a num, a stored name and a display text,
 * and resolves a stored facet name to its constant with getEnumFromDbName.
 */
package common.enum_.gen;

import common.enum_.Enum;

/**
 * The facets of a spec attribute (its properties and rules); the spec enumeration popup knows number enumeration
 * by num 14 and string enumeration by num 19.
 */
public class SchemaFacetEnum extends Enum
{
    public static final SchemaFacetEnum LINK_TO_CATALOG_ENUM = new SchemaFacetEnum(0, "LINK_TO_CATALOG", "Link to catalog");
    public static final SchemaFacetEnum LOOKUP_TABLE_ENUM = new SchemaFacetEnum(1, "LOOKUP_TABLE", "Lookup table");
    public static final SchemaFacetEnum NON_PERSISTED_ATTRIBUTE_RULE_ENUM = new SchemaFacetEnum(2, "NON_PERSISTED_ATTRIBUTE_RULE", "Non persisted attribute rule");
    public static final SchemaFacetEnum PRECISION_ENUM = new SchemaFacetEnum(3, "PRECISION", "Precision");
    public static final SchemaFacetEnum STRING_ENUMERATION_RULE_ENUM = new SchemaFacetEnum(4, "STRING_ENUMERATION_RULE", "String enumeration rule");
    public static final SchemaFacetEnum VALIDATION_RULE_ENUM = new SchemaFacetEnum(5, "VALIDATION_RULE", "Validation rule");
    public static final SchemaFacetEnum VALUE_RULE_ENUM = new SchemaFacetEnum(6, "VALUE_RULE", "Value rule");
    /**
     * The nums jump from 6 to 14 and then to 19, so num is not a position in VALUES:
     * NUMBER_ENUMERATION, num 14, sits at index 7, and STRING_ENUMERATION, num 19, at index 8.
     */
    public static final SchemaFacetEnum NUMBER_ENUMERATION_ENUM = new SchemaFacetEnum(14, "NUMBER_ENUMERATION", "Number enumeration");
    public static final SchemaFacetEnum STRING_ENUMERATION_ENUM = new SchemaFacetEnum(19, "STRING_ENUMERATION", "String enumeration");

    /**
     * Only constants in this array can be found by getEnumFromDbName; it keeps num order, but nums
     * 7 to 13 and 15 to 18 have no constant, so a new facet must not reuse 14 or 19.
     */
    private static final SchemaFacetEnum[] VALUES = {LINK_TO_CATALOG_ENUM, LOOKUP_TABLE_ENUM,
        NON_PERSISTED_ATTRIBUTE_RULE_ENUM, PRECISION_ENUM, STRING_ENUMERATION_RULE_ENUM, VALIDATION_RULE_ENUM,
        VALUE_RULE_ENUM, NUMBER_ENUMERATION_ENUM, STRING_ENUMERATION_ENUM};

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
