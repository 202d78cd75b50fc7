package alretec;

import common.web.webobjects.JSEventHandler;

/** On a change of the step type: the exit values list is filled with the new type's default exit values. */
class WorkflowStepSetupClosure2 extends JSEventHandler
{
    private final String exitValCtrlStaticPopulateJsName;
    private final workflow_step_setup workflowStepSetup;

    WorkflowStepSetupClosure2(workflow_step_setup workflowStepSetup, String exitValCtrlStaticPopulateJsName)
    {
        this.workflowStepSetup = workflowStepSetup;
        this.exitValCtrlStaticPopulateJsName = exitValCtrlStaticPopulateJsName;
    }

    public void render(StringBuffer stringbuffer)
    {
        stringbuffer.append((new StringBuffer()).append(exitValCtrlStaticPopulateJsName).append("(this.value);").toString());
    }
}
