package alretec;

import common.web.webobjects.JSEventHandler;

/** On a change of the step's deadline date: the "no deadline" choice is no longer checked. */
class WorkflowStepSetupClosure extends JSEventHandler
{
    private final String noneChoiceJsName;
    private final workflow_step_setup workflowStepSetup;

    WorkflowStepSetupClosure(workflow_step_setup workflowStepSetup, String noneChoiceJsName)
    {
        this.workflowStepSetup = workflowStepSetup;
        this.noneChoiceJsName = noneChoiceJsName;
    }

    public void render(StringBuffer stringbuffer)
    {
        stringbuffer.append((new StringBuffer()).append(noneChoiceJsName).append(".checked = false;").toString());
    }
}
