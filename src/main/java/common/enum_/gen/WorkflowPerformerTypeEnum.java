package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of performers of a workflow step: users and roles. */
public class WorkflowPerformerTypeEnum extends Enum
{
    public static final WorkflowPerformerTypeEnum ROLE_ENUM = new WorkflowPerformerTypeEnum(0, "ROLE", "Role");
    public static final WorkflowPerformerTypeEnum USER_ENUM = new WorkflowPerformerTypeEnum(1, "USER", "User");

    private static final WorkflowPerformerTypeEnum[] VALUES = {ROLE_ENUM, USER_ENUM};

    private WorkflowPerformerTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
