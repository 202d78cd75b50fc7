package com.ibm.ccd.workflow.common;

import java.util.Iterator;

import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;

import common.context.AustinContext;
import common.error.AustinException;
import common.util.StringUtils;

/**
 * Builds the script the workflow graph pages (editor and viewer) start from: a function
 * define_steps() that declares each step of the workflow with its type and, per exit value, the
 * steps it leads to.
 */
public class WorkflowGuiUtils
{
    /** The define_steps() function for the steps of the workflow (none when the workflow is null). */
    public static String getInitStepsFunction(AustinContext ctx, IWorkflow workflow)
    {
        StringBuffer js = new StringBuffer();
        js.append("function define_steps()\n{\n");
        js.append("    wfl_steps = new Array();\n");
        if (workflow != null)
        {
            for (Iterator it = workflow.getSteps().values().iterator(); it.hasNext();)
            {
                IWorkflowStep step = (IWorkflowStep) it.next();
                js.append("    define_step(\"").append(StringUtils.escapeForJS(step.getName())).append("\", \"")
                  .append(step.getStepType().db).append("\", new Array(");
                int n = 0;
                for (Iterator ev = step.getExitValues().iterator(); ev.hasNext();)
                {
                    String exitValue = (String) ev.next();
                    for (Iterator next = step.getNextStepsForExitValue(exitValue).iterator(); next.hasNext();)
                    {
                        js.append(n++ == 0 ? "" : ", ").append("new Array(\"")
                          .append(StringUtils.escapeForJS(exitValue)).append("\", \"")
                          .append(StringUtils.escapeForJS((String) next.next())).append("\")");
                    }
                }
                js.append("));\n");
            }
        }
        js.append("}\n");
        return js.toString();
    }

    /** The define_steps() function for the steps of the area's workflow. */
    public static String getInitStepsFunction(AustinContext ctx, ICollaborationArea area) throws AustinException
    {
        return getInitStepsFunction(ctx, (area == null) ? null : area.getWorkflow());
    }
}
