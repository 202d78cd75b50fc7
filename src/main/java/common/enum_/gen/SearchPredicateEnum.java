/*
 * Defines ten search comparisons with nums 0 to 9, equality, inequality, four orderings, three
 * substring tests and a like match, and finds a comparison from the text a user saw by comparing
 * it with each constant's text for the context.
 */
package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;

/** The comparisons a search can apply to an attribute; the search pages look a value up by its text. */
public class SearchPredicateEnum extends Enum
{
    public static final SearchPredicateEnum EQUALS_ENUM = new SearchPredicateEnum(0, "EQUALS", "Equals");
    public static final SearchPredicateEnum NOT_EQUALS_ENUM = new SearchPredicateEnum(1, "NOT_EQUALS", "Not equals");
    public static final SearchPredicateEnum LESS_THAN_ENUM = new SearchPredicateEnum(2, "LESS_THAN", "Less than");
    public static final SearchPredicateEnum LESS_OR_EQUAL_ENUM = new SearchPredicateEnum(3, "LESS_OR_EQUAL", "Less or equal");
    public static final SearchPredicateEnum GREATER_THAN_ENUM = new SearchPredicateEnum(4, "GREATER_THAN", "Greater than");
    public static final SearchPredicateEnum GREATER_OR_EQUAL_ENUM = new SearchPredicateEnum(5, "GREATER_OR_EQUAL", "Greater or equal");
    public static final SearchPredicateEnum CONTAINS_ENUM = new SearchPredicateEnum(6, "CONTAINS", "Contains");
    public static final SearchPredicateEnum STARTS_WITH_ENUM = new SearchPredicateEnum(7, "STARTS_WITH", "Starts with");
    public static final SearchPredicateEnum ENDS_WITH_ENUM = new SearchPredicateEnum(8, "ENDS_WITH", "Ends with");
    public static final SearchPredicateEnum LIKE_ENUM = new SearchPredicateEnum(9, "LIKE", "Like");

    private static final SearchPredicateEnum[] VALUES = {EQUALS_ENUM, NOT_EQUALS_ENUM, LESS_THAN_ENUM,
        LESS_OR_EQUAL_ENUM, GREATER_THAN_ENUM, GREATER_OR_EQUAL_ENUM, CONTAINS_ENUM, STARTS_WITH_ENUM, ENDS_WITH_ENUM,
        LIKE_ENUM};

    private SearchPredicateEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value whose text for the user of the context is the given one; null if none is. */
    public static SearchPredicateEnum getEnumFromStrValue(AustinContext ctx, String str)
    {
        // Walks VALUES in order and returns the first constant whose text for this context equals
        // str, so if two constants ever gave the same text the earlier one would win.
        for (SearchPredicateEnum value : VALUES)
        {
            // The match is exact and case-sensitive, with no trimming: under a context whose text
            // for EQUALS is Equals, the input equals or Equals followed by a space finds nothing
            // and the method returns null.
            if (value.toString(ctx).equals(str))
            {
                return value;
            }
        }
        return null;
    }
}
