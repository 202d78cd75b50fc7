package common.enum_.gen;

import common.enum_.Enum;

/** The states of an actionable alert (one that asks a user to act). */
public class ActionableStatusEnum extends Enum
{
    public static final ActionableStatusEnum DELETED_ENUM = new ActionableStatusEnum(0, "DELETED", "Deleted");

    private static final ActionableStatusEnum[] VALUES = {DELETED_ENUM};

    private ActionableStatusEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
