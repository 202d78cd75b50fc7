package com.ibm.ccd.workflow.common.steps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.ibm.ccd.workflow.common.WorkflowDeadline;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;

import common.context.AustinContext;
import common.enum_.gen.WorkflowStepExitValueEnum;
import common.enum_.gen.WorkflowStepTypeEnum;

/**
 * A step of a workflow definition, and what each type of step has by default (its exit values).
 * The exit values keep the order they were added in; each leads to a set of next step names.
 */
public class AbstractStep implements IWorkflowStep, Serializable
{
    private final int id;
    private String name;
    private String desc;
    private final WorkflowStepTypeEnum type;
    private final LinkedHashMap exitValues = new LinkedHashMap();
    private ArrayList performers;
    private ArrayList attrGroups;
    private WorkflowDeadline deadline;
    private String scriptPath;
    private String entryNotifications;
    private String deadlineNotifications;
    private boolean addEntries;
    private boolean recategorize;
    private boolean reserveEntries;

    public AbstractStep(int id, String name, String desc, WorkflowStepTypeEnum type, ArrayList performers,
                        Set exitValues, WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath,
                        String entryNotifications, String deadlineNotifications, boolean addEntries,
                        boolean recategorize, boolean reserveEntries)
    {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.type = type;
        this.performers = (performers == null) ? new ArrayList() : performers;
        this.attrGroups = (attrGroups == null) ? new ArrayList() : attrGroups;
        this.deadline = deadline;
        this.scriptPath = scriptPath;
        this.entryNotifications = entryNotifications;
        this.deadlineNotifications = deadlineNotifications;
        this.addEntries = addEntries;
        this.recategorize = recategorize;
        this.reserveEntries = reserveEntries;
        String[] values = (exitValues == null) ? (String[]) getStepDefaultExitValues().get(type.db)
                                               : (String[]) exitValues.toArray(new String[0]);
        for (int i = 0; values != null && i < values.length; i++)
        {
            addExitValue(values[i]);
        }
    }

    /** The exit values each type of step has by default, by the type's stored name (none for the end steps). */
    public static Map getStepDefaultExitValues()
    {
        HashMap map = new HashMap();
        String success = WorkflowStepExitValueEnum.SUCCESS_ENUM.db;
        String failure = WorkflowStepExitValueEnum.FAILURE_ENUM.db;
        map.put(WorkflowStepTypeEnum.INITIAL_ENUM.db, new String[] {success});
        map.put(WorkflowStepTypeEnum.GENERAL_ENUM.db, new String[] {success, failure});
        map.put(WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM.db, new String[] {success, failure});
        return map;
    }

    /**
     * A yes/no per type of step, by the type's stored name: yes for the types named in yes, no for the others.
     * The people steps (general, fix it) are the ones where users work on the entries.
     */
    private static Map byType(WorkflowStepTypeEnum[] yes)
    {
        HashMap map = new HashMap();
        String[] types = WorkflowStepTypeEnum.getStrValues();
        for (int i = 0; i < types.length; i++)
        {
            map.put(WorkflowStepTypeEnum.getEnumFromStrValue(types[i]).db, Boolean.FALSE);
        }
        for (int i = 0; i < yes.length; i++)
        {
            map.put(yes[i].db, Boolean.TRUE);
        }
        return map;
    }

    private static WorkflowStepTypeEnum[] peopleSteps()
    {
        return new WorkflowStepTypeEnum[] {WorkflowStepTypeEnum.GENERAL_ENUM, WorkflowStepTypeEnum.FIXIT_ENUM};
    }

    /** Whether a step of each type can have attribute collections (nodes) to edit. */
    public static Map getStepCanHaveNodes()
    {
        return byType(peopleSteps());
    }

    /** Whether a step of each type must have at least one attribute collection. */
    public static Map getStepShouldHaveAtleastOneNode()
    {
        return byType(peopleSteps());
    }

    /** Whether entries can be added (imported) into a step of each type. */
    public static Map getStepCanAddEntries()
    {
        return byType(peopleSteps());
    }

    /** Whether the entries in a step of each type can be recategorized. */
    public static Map getStepCanRecategorize()
    {
        return byType(peopleSteps());
    }

    /** Whether the entries in a step of each type can be reserved for editing. */
    public static Map getStepCanReserveEntries()
    {
        return byType(peopleSteps());
    }

    /** Whether a step of each type must have its entries reserved for editing (no type must). */
    public static Map getStepReserveEntriesRequired()
    {
        return byType(new WorkflowStepTypeEnum[0]);
    }

    /** Whether a step of each type has performers (and then needs at least one). */
    public static Map getStepCanHavePerformers()
    {
        return byType(peopleSteps());
    }

    /** Whether exit values of one's own can be added to a step of each type. */
    public static Map getStepCanAddNewExitValues()
    {
        return byType(peopleSteps());
    }

    /** Whether a step of each type may lose its default exit values. */
    public static Map getStepCanDeleteDefaultExitValues()
    {
        return byType(peopleSteps());
    }

    /** Whether a step of each type can have a deadline (timeout). */
    public static Map getStepCanHaveDeadline()
    {
        return byType(new WorkflowStepTypeEnum[] {WorkflowStepTypeEnum.GENERAL_ENUM, WorkflowStepTypeEnum.FIXIT_ENUM,
            WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM});
    }

    /** The text shown for each type of step, by the type's stored name. */
    public static Map getStepImageStrings(AustinContext ctx)
    {
        HashMap map = new HashMap();
        String[] types = WorkflowStepTypeEnum.getStrValues();
        for (int i = 0; i < types.length; i++)
        {
            WorkflowStepTypeEnum t = WorkflowStepTypeEnum.getEnumFromStrValue(types[i]);
            map.put(t.db, t.toString(ctx));
        }
        return map;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDesc()
    {
        return desc;
    }

    public WorkflowStepTypeEnum getStepType()
    {
        return type;
    }

    public Set getExitValues()
    {
        return new LinkedHashSet(exitValues.keySet());
    }

    public void addExitValue(String exitValue)
    {
        if (!exitValues.containsKey(exitValue))
        {
            exitValues.put(exitValue, new LinkedHashSet());
        }
    }

    public Set getNextStepsForExitValue(String exitValue)
    {
        Set next = (Set) exitValues.get(exitValue);
        return (next == null) ? new LinkedHashSet() : new LinkedHashSet(next);
    }

    public void setNextStepsForExitValue(String exitValue, Set nextSteps, boolean replace)
    {
        addExitValue(exitValue);
        Set next = (Set) exitValues.get(exitValue);
        if (replace)
        {
            next.clear();
        }
        if (nextSteps != null)
        {
            next.addAll(nextSteps);
        }
    }

    /** Forgets the step of the name as a next step of every exit value. */
    public void removeNextStep(String stepName)
    {
        for (Object next : exitValues.values())
        {
            ((Set) next).remove(stepName);
        }
    }

    public ArrayList getPerformers()
    {
        return performers;
    }

    public ArrayList getAttributeGroups()
    {
        return attrGroups;
    }

    public WorkflowDeadline getDeadline()
    {
        return deadline;
    }

    public void setDeadline(WorkflowDeadline deadline)
    {
        this.deadline = deadline;
    }

    public String getEntryNotifications()
    {
        return entryNotifications;
    }

    public String getDeadlineNotifications()
    {
        return deadlineNotifications;
    }

    public String getScriptPath()
    {
        return scriptPath;
    }

    public void renameScript(String scriptPath)
    {
        this.scriptPath = scriptPath;
    }

    public boolean getAddEntriesFlag()
    {
        return addEntries;
    }

    public boolean getRecategorizeFlag()
    {
        return recategorize;
    }

    public boolean getReserveEntriesFlag()
    {
        return reserveEntries;
    }
}
