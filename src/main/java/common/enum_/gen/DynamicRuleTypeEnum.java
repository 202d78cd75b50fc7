/*
 * Defines seven kinds of rule, numbered 0 to 6 in the alphabetical order of their stored names,
 * each with a readable text, and maps a stored name back to its kind through the VALUES table.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of rules attached to attributes and selections. */
public class DynamicRuleTypeEnum extends Enum
{
    public static final DynamicRuleTypeEnum EXPRESSION_ENUM = new DynamicRuleTypeEnum(0, "EXPRESSION", "Expression");
    public static final DynamicRuleTypeEnum NON_PERSISTED_ATTRIBUTE_RULE_ENUM = new DynamicRuleTypeEnum(1, "NON_PERSISTED_ATTRIBUTE_RULE", "Non persisted attribute rule");
    public static final DynamicRuleTypeEnum SCRIPTLET_ENUM = new DynamicRuleTypeEnum(2, "SCRIPTLET", "Scriptlet");
    public static final DynamicRuleTypeEnum SELECTION_RULE_ENUM = new DynamicRuleTypeEnum(3, "SELECTION_RULE", "Selection rule");
    public static final DynamicRuleTypeEnum STRING_ENUMERATION_RULE_ENUM = new DynamicRuleTypeEnum(4, "STRING_ENUMERATION_RULE", "String enumeration rule");
    public static final DynamicRuleTypeEnum VALIDATION_RULE_ENUM = new DynamicRuleTypeEnum(5, "VALIDATION_RULE", "Validation rule");
    public static final DynamicRuleTypeEnum VALUE_RULE_ENUM = new DynamicRuleTypeEnum(6, "VALUE_RULE", "Value rule");

    /**
     * In number order, so VALUES[i] is the kind numbered i; for example VALUES[3] is
     * SELECTION_RULE_ENUM. getEnumFromDbName hands only this array to findByDb.
     */
    private static final DynamicRuleTypeEnum[] VALUES = {EXPRESSION_ENUM, NON_PERSISTED_ATTRIBUTE_RULE_ENUM,
        SCRIPTLET_ENUM, SELECTION_RULE_ENUM, STRING_ENUMERATION_RULE_ENUM, VALIDATION_RULE_ENUM, VALUE_RULE_ENUM};

    /**
     * The constructor is private, so these seven kinds are the only instances of this class.
     */
    private DynamicRuleTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static DynamicRuleTypeEnum getEnumFromDbName(String db)
    {
        return (DynamicRuleTypeEnum) findByDb(VALUES, db);
    }
}
