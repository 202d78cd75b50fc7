package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of workflow steps. */
public class WorkflowStepTypeEnum extends Enum
{
    public static final WorkflowStepTypeEnum INITIAL_ENUM = new WorkflowStepTypeEnum(0, "INITIAL", "Initial");
    public static final WorkflowStepTypeEnum SUCCESS_ENUM = new WorkflowStepTypeEnum(1, "SUCCESS", "Success");
    public static final WorkflowStepTypeEnum FAILURE_ENUM = new WorkflowStepTypeEnum(2, "FAILURE", "Failure");
    public static final WorkflowStepTypeEnum FIXIT_ENUM = new WorkflowStepTypeEnum(3, "FIXIT", "Fix it");
    public static final WorkflowStepTypeEnum GENERAL_ENUM = new WorkflowStepTypeEnum(4, "GENERAL", "General");
    public static final WorkflowStepTypeEnum NESTED_WORKFLOW_ENUM = new WorkflowStepTypeEnum(5, "NESTED_WORKFLOW", "Nested workflow");

    private static final WorkflowStepTypeEnum[] VALUES = {INITIAL_ENUM, SUCCESS_ENUM, FAILURE_ENUM, FIXIT_ENUM,
        GENERAL_ENUM, NESTED_WORKFLOW_ENUM};

    private WorkflowStepTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The texts of the values, in their order. */
    public static String[] getStrValues()
    {
        String[] values = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
        {
            values[i] = VALUES[i].str;
        }
        return values;
    }

    /** The value stored under the name; null for an unknown name. */
    public static WorkflowStepTypeEnum getEnumFromDbName(String db)
    {
        return (WorkflowStepTypeEnum) findByDb(VALUES, db);
    }

    /** The value with the text; null if none has it. */
    public static WorkflowStepTypeEnum getEnumFromStrValue(String str)
    {
        return (WorkflowStepTypeEnum) findByStr(VALUES, str);
    }
}
