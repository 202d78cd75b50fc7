/*
 * Holds two column types, INTEGER numbered 0 and NUMBER numbered 1, each using its stored name as
 * its text; this class declares no lookup method.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The database column types of attributes. */
public class DbTypeEnum extends NonLocalizedEnum
{
    public static final DbTypeEnum INTEGER_ENUM = new DbTypeEnum(0, "INTEGER", "INTEGER");
    public static final DbTypeEnum NUMBER_ENUM = new DbTypeEnum(1, "NUMBER", "NUMBER");

    private static final DbTypeEnum[] VALUES = {INTEGER_ENUM, NUMBER_ENUM};

    private DbTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
