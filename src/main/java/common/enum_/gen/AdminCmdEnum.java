/*
 * Defines the six service commands as shared constants numbered 0 to 5, each stored and shown as
 * the same upper-case word in every locale.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The commands the administration sends to a running service (start, stop, status, ...). */
public class AdminCmdEnum extends NonLocalizedEnum
{
    public static final AdminCmdEnum ABORT_ENUM = new AdminCmdEnum(0, "ABORT", "ABORT");
    public static final AdminCmdEnum CHECK_ENUM = new AdminCmdEnum(1, "CHECK", "CHECK");
    public static final AdminCmdEnum START_ENUM = new AdminCmdEnum(2, "START", "START");
    public static final AdminCmdEnum STATUS_ENUM = new AdminCmdEnum(3, "STATUS", "STATUS");
    public static final AdminCmdEnum STOP_ENUM = new AdminCmdEnum(4, "STOP", "STOP");
    public static final AdminCmdEnum STOP_THREAD_ENUM = new AdminCmdEnum(5, "STOP_THREAD", "STOP_THREAD");

    /**
     * The commands in number order, so each one's index equals its num.
     */
    private static final AdminCmdEnum[] VALUES = {ABORT_ENUM, CHECK_ENUM, START_ENUM, STATUS_ENUM, STOP_ENUM,
        STOP_THREAD_ENUM};

    /**
     * Private, so the six constants are the only instances.
     */
    private AdminCmdEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
