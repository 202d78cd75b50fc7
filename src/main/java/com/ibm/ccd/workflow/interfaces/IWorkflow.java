package com.ibm.ccd.workflow.interfaces;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import com.ibm.ccd.workflow.common.WorkflowDeadline;

import common.enum_.gen.WorkflowStepTypeEnum;
import common.error.AustinException;

/**
 * A workflow definition of a company: its name, description, the type of container it works on,
 * its access control group, its steps (by name) and the html of its drawn graph. Changes stay in
 * the object until toDB writes them.
 */
public interface IWorkflow
{
    /** The id, -1 while the workflow was never saved. */
    int getId();

    String getName();

    void setName(String name);

    String getDesc();

    void setDesc(String desc);

    /** The stored name of the ContainerTypeEnum the workflow works on. */
    String getContainerType();

    void setContainerType(String containerType);

    int getObjectGroupId();

    void setObjectGroupId(int objectGroupId);

    /** Whether the workflow was never saved. */
    boolean isNewWfl();

    /** Whether there are changes toDB has not written yet. */
    boolean doesWorkflowNeedToBeSaved();

    /** The steps by name, in the order they were added. */
    Map getSteps();

    /** The step of the name, or null. */
    IWorkflowStep getStep(String name);

    /** Adds a new step (a step of the name already there is replaced). */
    IWorkflowStep addStep(String name, String desc, WorkflowStepTypeEnum type, ArrayList performers, Set exitValues,
                          WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath, String entryNotifications,
                          String deadlineNotifications, boolean addEntries, boolean recategorize,
                          boolean reserveEntries);

    /** A step of the workflow's kind with the id of an existing step, not yet in the workflow. */
    IWorkflowStep createStep(String name, String desc, WorkflowStepTypeEnum type, ArrayList performers,
                             Set exitValues, WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath,
                             String entryNotifications, String deadlineNotifications, boolean addEntries,
                             boolean recategorize, boolean reserveEntries, int id);

    /** Puts the new step in the old one's place; next steps naming the old step name the new one. */
    void replaceStep(IWorkflowStep oldStep, IWorkflowStep newStep);

    /** Removes the step of the name and every exit value's link to it. */
    void deleteStep(String name);

    /** The text a new step script starts with. */
    String getDefaultScriptForStep();

    /** The attribute nodes (INode) of the attribute collections of all steps, each once. */
    ArrayList getUnionOfAllNodes() throws AustinException;

    boolean hasCollaborationAreas() throws AustinException;

    boolean hasCollaborationAreaEntries() throws AustinException;

    /** The html of the drawn graph, or null. */
    String getGUIString();

    void setGUIString(String html) throws AustinException;

    /** Writes the workflow (a new one gets its id); returns whether it was written. */
    boolean toDB(int mode) throws AustinException;
}
