/*
 * Holds a single action, UPDATE, numbered 0, with a readable text; this class declares no lookup
 * method.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The actions on a database row. */
public class DatabaseActionEnum extends Enum
{
    public static final DatabaseActionEnum UPDATE_ENUM = new DatabaseActionEnum(0, "UPDATE", "Update");

    private static final DatabaseActionEnum[] VALUES = {UPDATE_ENUM};

    private DatabaseActionEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
