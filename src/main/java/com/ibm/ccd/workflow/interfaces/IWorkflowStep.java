package com.ibm.ccd.workflow.interfaces;

import java.util.ArrayList;
import java.util.Set;

import com.ibm.ccd.workflow.common.WorkflowDeadline;

import common.enum_.gen.WorkflowStepTypeEnum;

/**
 * A step of a workflow definition: its name and type, its exit values and the steps each exit
 * value leads to (by name), its performers, attribute collections, deadline, script and flags.
 */
public interface IWorkflowStep
{
    /** The step's id, unique within its workflow. */
    int getId();

    String getName();

    String getDesc();

    WorkflowStepTypeEnum getStepType();

    /** The exit values (text) of the step. */
    Set getExitValues();

    void addExitValue(String exitValue);

    /** The names of the steps the exit value leads to (empty when none). */
    Set getNextStepsForExitValue(String exitValue);

    /** Sets the steps the exit value leads to; replace false adds them to those it has. */
    void setNextStepsForExitValue(String exitValue, Set nextSteps, boolean replace);

    /** The WorkflowPerformer list of the step. */
    ArrayList getPerformers();

    /** The attribute collection ids (Integer) of the step. */
    ArrayList getAttributeGroups();

    WorkflowDeadline getDeadline();

    void setDeadline(WorkflowDeadline deadline);

    String getEntryNotifications();

    String getDeadlineNotifications();

    String getScriptPath();

    /** The step's script is now at the path. */
    void renameScript(String scriptPath);

    boolean getAddEntriesFlag();

    boolean getRecategorizeFlag();

    boolean getReserveEntriesFlag();
}
