package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;
import common.jspTools.UtilBean;
import common.web.webobjects.controls.SelectInputCtrl;

/** The formats a user can choose for typing dates (the user setting DATEINPUTFORMAT); a value's text is its pattern. */
public class DateInputEnum extends Enum
{
    public static final DateInputEnum MM_DD_YYYY_ENUM = new DateInputEnum(0, "MM_DD_YYYY", "MM/dd/yyyy");
    public static final DateInputEnum DD_MM_YYYY_ENUM = new DateInputEnum(1, "DD_MM_YYYY", "dd/MM/yyyy");
    public static final DateInputEnum YYYY_MM_DD_ENUM = new DateInputEnum(2, "YYYY_MM_DD", "yyyy-MM-dd");
    public static final DateInputEnum DD_MM_YYYY_DOT_ENUM = new DateInputEnum(3, "DD_MM_YYYY_DOT", "dd.MM.yyyy");

    private static final DateInputEnum[] VALUES = {MM_DD_YYYY_ENUM, DD_MM_YYYY_ENUM, YYYY_MM_DD_ENUM, DD_MM_YYYY_DOT_ENUM};

    private DateInputEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The format stored under the name; null for an unknown name. */
    public static DateInputEnum getEnumFromDbName(String db)
    {
        return (DateInputEnum) findByDb(VALUES, db);
    }

    /** A drop-down of the values by their texts, named name, with the value stored under selected chosen. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name, String selected)
    {
        String[] labels = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
        {
            labels[i] = VALUES[i].toString(ctx);
        }
        return UtilBean.dropDownCtrl(ctx, name, dbNamesOf(VALUES), labels, selected, "", false);
    }
}
