/*
 * Names four figures kept for a page's performance statistics, average, count, maximum and minimum
 * elapsed time, with nums 0 to 3; each constant uses its upper-case name as both stored name and
 * text.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the figures of the performance statistics of a page. */
public class PerfLogEnum extends NonLocalizedEnum
{
    public static final PerfLogEnum AVG_ELAPSED_TIME_ENUM = new PerfLogEnum(0, "AVG_ELAPSED_TIME", "AVG_ELAPSED_TIME");
    public static final PerfLogEnum COUNT_ENUM = new PerfLogEnum(1, "COUNT", "COUNT");
    public static final PerfLogEnum MAX_ELAPSED_TIME_ENUM = new PerfLogEnum(2, "MAX_ELAPSED_TIME", "MAX_ELAPSED_TIME");
    public static final PerfLogEnum MIN_ELAPSED_TIME_ENUM = new PerfLogEnum(3, "MIN_ELAPSED_TIME", "MIN_ELAPSED_TIME");

    /**
     * Lists the constants in num order.
     */
    private static final PerfLogEnum[] VALUES = {AVG_ELAPSED_TIME_ENUM, COUNT_ENUM, MAX_ELAPSED_TIME_ENUM,
        MIN_ELAPSED_TIME_ENUM};

    private PerfLogEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
