/*
 * Names four ways of choosing items, dynamic, entire catalog, static and visible selection, with
 * nums 0 to 3 in alphabetical order of their stored names, each with a display text.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of item selections. */
public class SelectionTypeEnum extends Enum
{
    public static final SelectionTypeEnum DYNAMICSELECTION_ENUM = new SelectionTypeEnum(0, "DYNAMICSELECTION", "Dynamic selection");
    public static final SelectionTypeEnum ENTIRECATALOG_ENUM = new SelectionTypeEnum(1, "ENTIRECATALOG", "Entire catalog");
    public static final SelectionTypeEnum STATICSELECTION_ENUM = new SelectionTypeEnum(2, "STATICSELECTION", "Static selection");
    public static final SelectionTypeEnum VISIBLESELECTION_ENUM = new SelectionTypeEnum(3, "VISIBLESELECTION", "Visible selection");

    /**
     * Lists every constant in num order, so each constant's index here equals its num.
     */
    private static final SelectionTypeEnum[] VALUES = {DYNAMICSELECTION_ENUM, ENTIRECATALOG_ENUM, STATICSELECTION_ENUM,
        VISIBLESELECTION_ENUM};

    private SelectionTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
