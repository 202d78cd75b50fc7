package common.enum_.gen;

import common.enum_.Enum;

/** The values of selection type. */
public class SelectionTypeEnum extends Enum
{
    public static final SelectionTypeEnum DYNAMICSELECTION_ENUM = new SelectionTypeEnum(0, "DYNAMICSELECTION", "Dynamicselection");
    public static final SelectionTypeEnum ENTIRECATALOG_ENUM = new SelectionTypeEnum(1, "ENTIRECATALOG", "Entirecatalog");
    public static final SelectionTypeEnum STATICSELECTION_ENUM = new SelectionTypeEnum(2, "STATICSELECTION", "Staticselection");
    public static final SelectionTypeEnum VISIBLESELECTION_ENUM = new SelectionTypeEnum(3, "VISIBLESELECTION", "Visibleselection");

    private static final SelectionTypeEnum[] VALUES = {DYNAMICSELECTION_ENUM, ENTIRECATALOG_ENUM, STATICSELECTION_ENUM, VISIBLESELECTION_ENUM};

    private SelectionTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
