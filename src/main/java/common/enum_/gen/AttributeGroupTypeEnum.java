package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;
import common.jspTools.UtilBean;
import common.web.webobjects.controls.SelectInputCtrl;

/** The kinds of attribute collections: general ones, and inheritance ones that hold sub spec attributes. */
public class AttributeGroupTypeEnum extends Enum
{
    public static final AttributeGroupTypeEnum GENERAL_ENUM = new AttributeGroupTypeEnum(0, "GENERAL", "General");
    public static final AttributeGroupTypeEnum INHERITANCE_ENUM = new AttributeGroupTypeEnum(1, "INHERITANCE", "Inheritance");

    private static final AttributeGroupTypeEnum[] VALUES = {GENERAL_ENUM, INHERITANCE_ENUM};

    private AttributeGroupTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static AttributeGroupTypeEnum getEnumFromDbName(String db)
    {
        return (AttributeGroupTypeEnum) findByDb(VALUES, db);
    }

    /** A drop-down of the types by their texts, named name, the first chosen. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name)
    {
        String[] labels = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
        {
            labels[i] = VALUES[i].toString(ctx);
        }
        return UtilBean.dropDownCtrl(ctx, name, dbNamesOf(VALUES), labels, VALUES[0].db, "", false);
    }
}
