/*
 * Defines the two sorting orders, ascending with num 0 and descending with num 1, each with a
 * stored name and a display text.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The orders of sorting. */
public class SortingOrderEnum extends Enum
{
    public static final SortingOrderEnum ASCENDING_ENUM = new SortingOrderEnum(0, "ASCENDING", "Ascending");
    public static final SortingOrderEnum DESCENDING_ENUM = new SortingOrderEnum(1, "DESCENDING", "Descending");

    private static final SortingOrderEnum[] VALUES = {ASCENDING_ENUM, DESCENDING_ENUM};

    private SortingOrderEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
