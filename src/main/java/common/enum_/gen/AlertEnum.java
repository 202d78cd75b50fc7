/*
 * Defines the two states of an alert subscription as shared constants, disabled as 0 and enabled
 * as 1.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** Whether an alert subscription is enabled. */
public class AlertEnum extends Enum
{
    public static final AlertEnum DISABLE_ENUM = new AlertEnum(0, "DISABLE", "Disable");
    public static final AlertEnum ENABLED_ENUM = new AlertEnum(1, "ENABLED", "Enabled");

    private static final AlertEnum[] VALUES = {DISABLE_ENUM, ENABLED_ENUM};

    /**
     * Private, so these two are the only values.
     */
    private AlertEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
