package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of events that save an entry. */
public class SaveEventTypeEnum extends Enum
{
    public static final SaveEventTypeEnum OTHER_ENUM = new SaveEventTypeEnum(0, "OTHER", "Other");

    private static final SaveEventTypeEnum[] VALUES = {OTHER_ENUM};

    private SaveEventTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
