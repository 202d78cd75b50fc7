package common.enum_.gen;

import common.enum_.Enum;

/** The values of actionable status. */
public class ActionableStatusEnum extends Enum
{
    public static final ActionableStatusEnum DELETED_ENUM = new ActionableStatusEnum(0, "DELETED", "Deleted");

    private static final ActionableStatusEnum[] VALUES = {DELETED_ENUM};

    private ActionableStatusEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
