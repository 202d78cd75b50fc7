/*
 * Defines one kind of alert recipient, a user, with num 0, stored name USER and display text User.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of recipients of an alert. */
public class RecipientTypeEnum extends Enum
{
    public static final RecipientTypeEnum USER_ENUM = new RecipientTypeEnum(0, "USER", "User");

    private static final RecipientTypeEnum[] VALUES = {USER_ENUM};

    private RecipientTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
