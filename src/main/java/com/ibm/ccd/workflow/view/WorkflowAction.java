package com.ibm.ccd.workflow.view;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;

import common.context.AustinContext;
import common.error.AustinException;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * What the workflow details page asks for (its doit): save the workflow, delete steps, import the
 * steps of another workflow, or keep what the form holds before a step is added. It applies the
 * form's name, description, container type, access group and, per step and exit value, the next
 * steps to the workflow kept in the session.
 *
 * The form sends the exit value links as ':'-separated lists of the same length: cur_steps (step
 * names), cur_exit_vals (exit values), cur_exit_val_next_step_ids and ..._names (each a
 * '*'-separated list of next steps; steps are named by their names).
 */
public class WorkflowAction
{
    private final HttpServletRequest request;
    private final AustinContext ctx;

    public WorkflowAction(HttpServletRequest request, AustinContext ctx)
    {
        this.request = request;
        this.ctx = ctx;
    }

    private IWorkflow workflow()
    {
        return (IWorkflow) ctx.getSessionContext().getFromSession("workflow");
    }

    /** Carries out the page's doit on the session's workflow; returns the message to show, or "". */
    public String doAction() throws AustinException
    {
        IWorkflow wfl = workflow();
        String doit = request.getParameter("doit");
        if (wfl == null)
        {
            return "";
        }
        if ("save_wfl".equals(doit))
        {
            applyForm(wfl);
            boolean isNew = wfl.isNewWfl();
            wfl.toDB(0);
            return ctx.getMessage(isNew ? ResourceList.WORKFLOW_INFO_WORKFLOW_ADDED
                                        : ResourceList.WORKFLOW_INFO_WORKFLOW_UPDATED).toString();
        }
        if ("delete_step".equals(doit) || "delete_steps".equals(doit))
        {
            applyForm(wfl);
            String[] names = request.getParameterValues("cb_wfl_step");
            for (int i = 0; names != null && i < names.length; i++)
            {
                wfl.deleteStep(names[i]);
            }
            return "";
        }
        if ("import_wfl".equals(doit))
        {
            IWorkflow from = ctx.getWorkflowMgr().getWorkflowById(StringUtils.checkInt(request.getParameter("wfl_import_id"), -1));
            if (from != null)
            {
                for (Iterator it = from.getSteps().values().iterator(); it.hasNext();)
                {
                    IWorkflowStep s = (IWorkflowStep) it.next();
                    if (wfl.getStep(s.getName()) != null)
                    {
                        continue;
                    }
                    IWorkflowStep copy = wfl.addStep(s.getName(), s.getDesc(), s.getStepType(), s.getPerformers(),
                        s.getExitValues(), s.getDeadline(), s.getAttributeGroups(), s.getScriptPath(),
                        s.getEntryNotifications(), s.getDeadlineNotifications(), s.getAddEntriesFlag(),
                        s.getRecategorizeFlag(), s.getReserveEntriesFlag());
                    for (Iterator ev = s.getExitValues().iterator(); ev.hasNext();)
                    {
                        String exitValue = (String) ev.next();
                        copy.setNextStepsForExitValue(exitValue, s.getNextStepsForExitValue(exitValue), true);
                    }
                }
            }
            return "";
        }
        if ("add_wfl_step".equals(doit))
        {
            applyForm(wfl);
        }
        return "";
    }

    /** Puts the form's workflow fields and exit value links into the workflow. */
    private void applyForm(IWorkflow wfl)
    {
        if (request.getParameter("wfl_name") != null)
        {
            wfl.setName(request.getParameter("wfl_name"));
        }
        if (request.getParameter("wfl_desc") != null)
        {
            wfl.setDesc(request.getParameter("wfl_desc"));
        }
        wfl.setContainerType(request.getParameter("wfl_container_type"));
        int groupId = StringUtils.checkInt(request.getParameter("object_group_id"), -1);
        if (groupId != -1)
        {
            wfl.setObjectGroupId(groupId);
        }
        HashMap links = parse(request.getParameter("cur_steps"), request.getParameter("cur_exit_vals"),
            request.getParameter("cur_exit_val_next_step_ids"), request.getParameter("cur_exit_val_next_step_names"));
        for (Iterator it = links.entrySet().iterator(); it.hasNext();)
        {
            java.util.Map.Entry e = (java.util.Map.Entry) it.next();
            IWorkflowStep step = wfl.getStep((String) e.getKey());
            if (step == null)
            {
                continue;
            }
            HashMap byExit = (HashMap) e.getValue();
            for (Iterator ev = byExit.entrySet().iterator(); ev.hasNext();)
            {
                java.util.Map.Entry x = (java.util.Map.Entry) ev.next();
                Set names = new LinkedHashSet();
                for (Iterator n = ((Set) x.getValue()).iterator(); n.hasNext();)
                {
                    String next = ((String[]) n.next())[1];
                    if (wfl.getStep(next) != null)
                    {
                        names.add(next);
                    }
                }
                if (!names.equals(step.getNextStepsForExitValue((String) x.getKey())))
                {
                    step.setNextStepsForExitValue((String) x.getKey(), names, true);
                }
            }
        }
    }

    /** step name -> (exit value -> set of {next step name, next step id}) from the form's lists. */
    private static HashMap parse(String steps, String exitVals, String ids, String names)
    {
        HashMap result = new HashMap();
        if (StringUtils.isEmpty(steps))
        {
            return result;
        }
        String[] s = split(steps, ':');
        String[] v = split(exitVals, ':');
        String[] i = split(ids, ':');
        String[] n = split(names, ':');
        for (int k = 1; k < s.length; k++)
        {
            HashMap byExit = (HashMap) result.get(s[k]);
            if (byExit == null)
            {
                byExit = new HashMap();
                result.put(s[k], byExit);
            }
            HashSet next = new HashSet();
            String[] stepIds = split(k < i.length ? i[k] : "", '*');
            String[] stepNames = split(k < n.length ? n[k] : "", '*');
            for (int j = 1; j < stepIds.length; j++)
            {
                next.add(new String[] {j < stepNames.length ? stepNames[j] : stepIds[j], stepIds[j]});
            }
            byExit.put(k < v.length ? v[k] : "", next);
        }
        return result;
    }

    /** Splits on the separator keeping empty parts (the lists start with the separator). */
    private static String[] split(String s, char sep)
    {
        return (s == null ? "" : s).split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1);
    }

    /**
     * step name -> (exit value -> set of {next step name, next step id}): what the form sent when
     * it sent links, else (when fromWorkflow) what the session's workflow holds.
     */
    public HashMap getCurrentSteps(boolean fromWorkflow)
    {
        HashMap posted = parse(request.getParameter("cur_steps"), request.getParameter("cur_exit_vals"),
            request.getParameter("cur_exit_val_next_step_ids"), request.getParameter("cur_exit_val_next_step_names"));
        if (!posted.isEmpty() || !fromWorkflow || workflow() == null)
        {
            return posted;
        }
        HashMap result = new HashMap();
        for (Iterator it = workflow().getSteps().values().iterator(); it.hasNext();)
        {
            IWorkflowStep step = (IWorkflowStep) it.next();
            HashMap byExit = new HashMap();
            for (Iterator ev = step.getExitValues().iterator(); ev.hasNext();)
            {
                String exitValue = (String) ev.next();
                HashSet next = new HashSet();
                for (Iterator n = step.getNextStepsForExitValue(exitValue).iterator(); n.hasNext();)
                {
                    String name = (String) n.next();
                    next.add(new String[] {name, name});
                }
                byExit.put(exitValue, next);
            }
            result.put(step.getName(), byExit);
        }
        return result;
    }

    /** The session workflow's exit value links as the form's lists: which list is asked for. */
    private String lists(int which)
    {
        StringBuffer sb = new StringBuffer();
        IWorkflow wfl = workflow();
        if (wfl == null)
        {
            return "";
        }
        for (Iterator it = wfl.getSteps().values().iterator(); it.hasNext();)
        {
            IWorkflowStep step = (IWorkflowStep) it.next();
            for (Iterator ev = step.getExitValues().iterator(); ev.hasNext();)
            {
                String exitValue = (String) ev.next();
                sb.append(':');
                if (which == 0)
                {
                    sb.append(step.getName());
                }
                else if (which == 1)
                {
                    sb.append(exitValue);
                }
                else
                {
                    for (Iterator n = step.getNextStepsForExitValue(exitValue).iterator(); n.hasNext();)
                    {
                        sb.append('*').append((String) n.next());
                    }
                }
            }
        }
        return sb.toString();
    }

    public String getWflCurStepsString()
    {
        return lists(0);
    }

    public String getWflCurExitValsString()
    {
        return lists(1);
    }

    public String getWflCurExitValNextStepIdsString()
    {
        return lists(2);
    }

    public String getWflCurExitValNextStepNamesString()
    {
        return lists(2);
    }
}
