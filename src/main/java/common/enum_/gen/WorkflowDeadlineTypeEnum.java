/*
 * Defines the two ways a workflow step deadline is given, numbered 0 and 1, each with a stored
 * name and a text; the private constructor keeps these the only instances.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The ways a workflow step deadline is given. */
public class WorkflowDeadlineTypeEnum extends Enum
{
    public static final WorkflowDeadlineTypeEnum DATE_ENUM = new WorkflowDeadlineTypeEnum(0, "DATE", "Date");
    public static final WorkflowDeadlineTypeEnum DURATION_ENUM = new WorkflowDeadlineTypeEnum(1, "DURATION", "Duration");

    private static final WorkflowDeadlineTypeEnum[] VALUES = {DATE_ENUM, DURATION_ENUM};

    private WorkflowDeadlineTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
