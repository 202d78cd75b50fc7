package common.enum_.gen;

import common.enum_.Enum;

/** The exit values every workflow step has. */
public class WorkflowStepExitValueEnum extends Enum
{
    public static final WorkflowStepExitValueEnum SUCCESS_ENUM = new WorkflowStepExitValueEnum(0, "SUCCESS", "Success");
    public static final WorkflowStepExitValueEnum FAILURE_ENUM = new WorkflowStepExitValueEnum(1, "FAILURE", "Failure");

    private static final WorkflowStepExitValueEnum[] VALUES = {SUCCESS_ENUM, FAILURE_ENUM};

    private WorkflowStepExitValueEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The stored names of the values, in their order. */
    public static String[] getDbNames()
    {
        return dbNamesOf(VALUES);
    }
}
