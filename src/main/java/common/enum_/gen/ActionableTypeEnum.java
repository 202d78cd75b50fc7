/*
 * Defines the single actionable alert kind as a shared constant with number 0, its stored name and
 * its display text.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of actionable alerts. */
public class ActionableTypeEnum extends Enum
{
    public static final ActionableTypeEnum TRIGO_EVENT_ALERT_ENUM = new ActionableTypeEnum(0, "TRIGO_EVENT_ALERT", "Trigo event alert");

    private static final ActionableTypeEnum[] VALUES = {TRIGO_EVENT_ALERT_ENUM};

    private ActionableTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
