/*
 * Defines a single map kind, ICM, with num 0, whose stored name and display text are both ICM.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of maps. */
public class MapTypeEnum extends Enum
{
    public static final MapTypeEnum ICM_ENUM = new MapTypeEnum(0, "ICM", "ICM");

    private static final MapTypeEnum[] VALUES = {ICM_ENUM};

    private MapTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
