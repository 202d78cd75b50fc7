/*
 * Gives fixed upper-case names, with nums 0 to 6, to seven things the pages keep in the session or
 * pass between them; each constant uses its name as both stored name and text.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the objects kept in the session, and of the kinds of containers the pages pass around. */
public class SessionBeanEnum extends NonLocalizedEnum
{
    public static final SessionBeanEnum CAT_ENUM = new SessionBeanEnum(0, "CAT", "CAT");
    public static final SessionBeanEnum CATTREE_ENUM = new SessionBeanEnum(1, "CATTREE", "CATTREE");
    public static final SessionBeanEnum CTG_ENUM = new SessionBeanEnum(2, "CTG", "CTG");
    public static final SessionBeanEnum ENTRY_ENUM = new SessionBeanEnum(3, "ENTRY", "ENTRY");
    public static final SessionBeanEnum SCHEDULE_ENUM = new SessionBeanEnum(4, "SCHEDULE", "SCHEDULE");
    public static final SessionBeanEnum SCRIPT_ENUM = new SessionBeanEnum(5, "SCRIPT", "SCRIPT");
    public static final SessionBeanEnum SELECTION_ENUM = new SessionBeanEnum(6, "SELECTION", "SELECTION");

    /**
     * Lists all seven constants in num order, so each constant's index here equals its num, from
     * CAT at 0 to SELECTION at 6.
     */
    private static final SessionBeanEnum[] VALUES = {CAT_ENUM, CATTREE_ENUM, CTG_ENUM, ENTRY_ENUM, SCHEDULE_ENUM,
        SCRIPT_ENUM, SELECTION_ENUM};

    private SessionBeanEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
