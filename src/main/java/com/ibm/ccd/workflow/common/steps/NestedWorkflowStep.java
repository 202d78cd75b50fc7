package com.ibm.ccd.workflow.common.steps;

import java.util.ArrayList;
import java.util.Set;

import com.ibm.ccd.workflow.common.WorkflowDeadline;

import common.enum_.gen.WorkflowStepTypeEnum;

/**
 * A step that runs another workflow on its entries; besides what every step has, it keeps the
 * nested workflow as stored (its name).
 */
public class NestedWorkflowStep extends AbstractStep
{
    private String nestedWorkflow;

    public NestedWorkflowStep(int id, String name, String desc, ArrayList performers, Set exitValues,
                              WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath,
                              String entryNotifications, String deadlineNotifications, boolean addEntries,
                              boolean recategorize, boolean reserveEntries)
    {
        super(id, name, desc, WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM, performers, exitValues, deadline, attrGroups,
            scriptPath, entryNotifications, deadlineNotifications, addEntries, recategorize, reserveEntries);
    }

    /** The nested workflow as stored (its name), or null. */
    public String getNestedWorkflowDb()
    {
        return nestedWorkflow;
    }

    public void setNestedWorkflow(String nestedWorkflow)
    {
        this.nestedWorkflow = nestedWorkflow;
    }
}
