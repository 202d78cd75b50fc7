/*
 * Holds a workflow definition with its steps in memory; fromDB reads it and toDB writes it back.
 * Steps live in an insertion-ordered map keyed by step name. addStep, replaceStep and deleteStep
 * change that map, and through renameNextStep they also change the exit links of every step that
 * points at a renamed or removed name. The setters and the step changes set a dirty flag that only
 * toDB clears. Each step's exits, performers and attribute collections are stored as detail rows
 * told apart by their kind, and fromDB reads them back into the same shapes that writeStep writes.
 */
package com.ibm.ccd.workflow.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.workflow.common.steps.AbstractStep;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;

import common.context.AustinContext;
import common.enum_.gen.WorkflowDeadlineTypeEnum;
import common.enum_.gen.WorkflowPerformerTypeEnum;
import common.enum_.gen.WorkflowStepTypeEnum;
import common.error.AustinException;
import common.gendb.GenWflCoaCollaborationAreaTable;
import common.gendb.GenWflWfdWorkflowDef;
import common.gendb.GenWflWfdWorkflowDefTable;
import common.gendb.GenWflWfsWorkflowStep;
import common.gendb.GenWflWfsWorkflowStepTable;
import common.gendb.GenWflWsdStepDetail;

/**
 * A workflow definition held in memory (it lives in the session while its pages edit it) and
 * read from and written to the workflow tables. Every workflow has the default steps Initial,
 * Success, Failure and Fixit.
 */
public class Workflow implements IWorkflow, INamed, Serializable
{
    /** The characters a workflow name may not hold, as the page scripts check them. */
    public static final String EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS = "/\\\\\\'\\\"<>";

    /**
     * Detail-row kind for one exit value and one next step; an exit with no next step is stored as
     * a single row with a null next step.
     */
    private static final String EXIT = "EXIT";
    /**
     * Detail-row kind for an attribute collection, whose id goes in the row's reference id.
     */
    private static final String ATTR_GROUP = "ATTR_GROUP";

    /**
     * Transient, so a workflow read back from a serialized session has no context until setContext
     * is called.
     */
    private transient AustinContext ctx;
    /**
     * Stays -1 until toDB first inserts the workflow; isNewWfl and the collaboration-area checks
     * test it.
     */
    private int id = -1;
    private String name;
    private String desc;
    private String containerType;
    private int objectGroupId = -1;
    private String guiHtml;
    /**
     * Set by a setter only when a value really changes, and by every step change; cleared only by
     * a toDB that succeeds.
     */
    private boolean dirty;
    /**
     * Maps step name to step; insertion order is the order fromDB read the rows in and the order
     * toDB writes them in, and replaceStep keeps a replaced step in its place.
     */
    private final LinkedHashMap steps = new LinkedHashMap();

    Workflow(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** The default steps every workflow has: {name, type's stored name}; Initial first. */
    public static String[][] getDefaultSteps()
    {
        return new String[][] {
            {WorkflowStepTypeEnum.INITIAL_ENUM.str, WorkflowStepTypeEnum.INITIAL_ENUM.db},
            {WorkflowStepTypeEnum.SUCCESS_ENUM.str, WorkflowStepTypeEnum.SUCCESS_ENUM.db},
            {WorkflowStepTypeEnum.FAILURE_ENUM.str, WorkflowStepTypeEnum.FAILURE_ENUM.db},
            {WorkflowStepTypeEnum.FIXIT_ENUM.str, WorkflowStepTypeEnum.FIXIT_ENUM.db}};
    }

    /** A step's attribute collection as the step setup page keeps it (the collection itself). */
    private static AttrGroup attrGroup(AustinContext ctx, int id) throws SQLException
    {
        try
        {
            return AttrGroup.getById(ctx, id);
        }
        catch (AustinException e)
        {
            // Wrapped as SQLException so fromDB can carry it through its single throws clause.
            throw new SQLException("The attribute collection " + id + " could not be read", e);
        }
    }

    /** The id of a step's attribute collection (the collection, or its id). */
    private static int attrGroupId(Object g)
    {
        // A step's collection list may hold AttrGroup objects (as fromDB adds them) or Integer
        // ids, and this gives the id for either.
        return (g instanceof AttrGroup) ? ((AttrGroup) g).getId() : ((Integer) g).intValue();
    }

    /** Reads the workflow of the row and its steps. */
    static Workflow fromDB(AustinContext ctx, GenWflWfdWorkflowDef row) throws SQLException
    {
        Workflow w = new Workflow(ctx);
        w.id = row.getId();
        w.name = row.getName();
        w.desc = row.getDesc();
        w.containerType = row.getContainerType();
        w.objectGroupId = row.getObjectGroupId();
        w.guiHtml = row.getGuiHtml();
        // Steps and their detail rows come from two reads of the whole workflow; each step then
        // picks its own details by step id, so the scan over all details is repeated once per
        // step.
        GenWflWfsWorkflowStep[] rows = GenWflWfsWorkflowStepTable.getByWflId(ctx, w.id);
        GenWflWsdStepDetail[] details = GenWflWfsWorkflowStepTable.getDetailsByWflId(ctx, w.id);
        for (int i = 0; i < rows.length; i++)
        {
            GenWflWfsWorkflowStep s = rows[i];
            // A step whose stored deadline type is null keeps an empty deadline; any stored type
            // other than the date type's is read as a duration.
            WorkflowDeadline deadline = new WorkflowDeadline();
            if (s.getDeadlineType() != null)
            {
                deadline = new WorkflowDeadline(WorkflowDeadlineTypeEnum.DATE_ENUM.db.equals(s.getDeadlineType())
                    ? WorkflowDeadlineTypeEnum.DATE_ENUM : WorkflowDeadlineTypeEnum.DURATION_ENUM);
                deadline.setDate(s.getDeadlineDate());
                deadline.setDuration(s.getDeadlineDuration());
            }
            AbstractStep step = new AbstractStep(s.getId(), s.getName(), s.getDesc(),
                WorkflowStepTypeEnum.getEnumFromDbName(s.getType()), new ArrayList(), new HashSet(), deadline,
                new ArrayList(), s.getScriptPath(), s.getEntryNotif(), s.getDeadlineNotif(), s.getAddEntries(),
                s.getRecategorize(), s.getReserveEntries());
            for (int j = 0; j < details.length; j++)
            {
                GenWflWsdStepDetail d = details[j];
                if (d.getStepId() != s.getId())
                {
                    continue;
                }
                // An EXIT row with a null next step still registers the exit value, with an empty
                // set, which matches what writeStep stores for an exit that leads nowhere.
                if (EXIT.equals(d.getKind()))
                {
                    Set next = new HashSet();
                    if (d.getNextStep() != null)
                    {
                        next.add(d.getNextStep());
                    }
                    step.setNextStepsForExitValue(d.getValue(), next, false);
                }
                else if (ATTR_GROUP.equals(d.getKind()))
                {
                    AttrGroup group = attrGroup(ctx, d.getRefId());
                    // A collection that is not found (null) is left out of the step.
                    if (group != null)
                    {
                        step.getAttributeGroups().add(group);
                    }
                }
                else
                {
                    // Any kind that is neither EXIT nor ATTR_GROUP is a performer: the user type's
                    // stored name gives a user, and every other kind gives a role.
                    WorkflowPerformerTypeEnum type = WorkflowPerformerTypeEnum.USER_ENUM.db.equals(d.getKind())
                        ? WorkflowPerformerTypeEnum.USER_ENUM : WorkflowPerformerTypeEnum.ROLE_ENUM;
                    step.getPerformers().add(new WorkflowPerformer(ctx, d.getRefId(), d.getValue(), type));
                }
            }
            // Keyed by name, so a later row with the same step name replaces the earlier one.
            w.steps.put(step.getName(), step);
        }
        return w;
    }

    /** The context the workflow reads and writes through (the latest page's). */
    void setContext(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // A null name is ignored, and setting the current name again leaves dirty unchanged; an
        // empty name is accepted.
        if (name != null && !name.equals(this.name))
        {
            this.name = name;
            dirty = true;
        }
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        if (desc != null && !desc.equals(this.desc))
        {
            this.desc = desc;
            dirty = true;
        }
    }

    /** As a named object, a workflow's type is the type of container it is for. */
    public String getType()
    {
        return getContainerType();
    }

    public String getContainerType()
    {
        return containerType;
    }

    public void setContainerType(String containerType)
    {
        // Unlike the name and description, an empty container type is ignored too.
        if (containerType != null && containerType.length() > 0 && !containerType.equals(this.containerType))
        {
            this.containerType = containerType;
            dirty = true;
        }
    }

    public int getObjectGroupId()
    {
        return objectGroupId;
    }

    public void setObjectGroupId(int objectGroupId)
    {
        if (objectGroupId != this.objectGroupId)
        {
            this.objectGroupId = objectGroupId;
            dirty = true;
        }
    }

    public boolean isNewWfl()
    {
        return id == -1;
    }

    public boolean doesWorkflowNeedToBeSaved()
    {
        return dirty;
    }

    public Map getSteps()
    {
        return steps;
    }

    public IWorkflowStep getStep(String name)
    {
        return (IWorkflowStep) steps.get(name);
    }

    public IWorkflowStep addStep(String name, String desc, WorkflowStepTypeEnum type, ArrayList performers,
                                 Set exitValues, WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath,
                                 String entryNotifications, String deadlineNotifications, boolean addEntries,
                                 boolean recategorize, boolean reserveEntries)
    {
        // The new step gets the id one above the highest id in the map; a step with the same name
        // is replaced in the map.
        IWorkflowStep step = createStep(name, desc, type, performers, exitValues, deadline, attrGroups, scriptPath,
            entryNotifications, deadlineNotifications, addEntries, recategorize, reserveEntries, nextStepId());
        steps.put(name, step);
        dirty = true;
        return step;
    }

    public IWorkflowStep createStep(String name, String desc, WorkflowStepTypeEnum type, ArrayList performers,
                                    Set exitValues, WorkflowDeadline deadline, ArrayList attrGroups,
                                    String scriptPath, String entryNotifications, String deadlineNotifications,
                                    boolean addEntries, boolean recategorize, boolean reserveEntries, int id)
    {
        return new AbstractStep(id, name, desc, type, performers, exitValues, deadline, attrGroups, scriptPath,
            entryNotifications, deadlineNotifications, addEntries, recategorize, reserveEntries);
    }

    public void replaceStep(IWorkflowStep oldStep, IWorkflowStep newStep)
    {
        // Rebuilds the map from a copy so newStep takes oldStep's position even under a new name;
        // oldStep is matched by identity, not by name.
        LinkedHashMap copy = new LinkedHashMap(steps);
        steps.clear();
        for (Iterator it = copy.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() == oldStep)
            {
                steps.put(newStep.getName(), newStep);
            }
            else
            {
                steps.put(e.getKey(), e.getValue());
            }
        }
        // Done after the map is rebuilt, so links in newStep itself that point to the old name are
        // renamed too.
        if (!oldStep.getName().equals(newStep.getName()))
        {
            renameNextStep(oldStep.getName(), newStep.getName());
        }
        dirty = true;
    }

    public void deleteStep(String name)
    {
        if (steps.remove(name) != null)
        {
            // Links to the removed step are dropped from every remaining exit; nothing changes
            // when no step had that name.
            renameNextStep(name, null);
            dirty = true;
        }
    }

    /** Every exit value leading to the step of the old name leads to the new name (or nowhere when null). */
    private void renameNextStep(String oldName, String newName)
    {
        for (Iterator it = steps.values().iterator(); it.hasNext();)
        {
            IWorkflowStep s = (IWorkflowStep) it.next();
            for (Iterator ev = s.getExitValues().iterator(); ev.hasNext();)
            {
                String exitValue = (String) ev.next();
                Set next = s.getNextStepsForExitValue(exitValue);
                // Only the sets that held the old name are changed and stored back; e.g. exit "ok"
                // leading to {B, C} becomes {C, D} when B is renamed D, and {C} when B is deleted.
                if (next.remove(oldName))
                {
                    if (newName != null)
                    {
                        next.add(newName);
                    }
                    s.setNextStepsForExitValue(exitValue, next, true);
                }
            }
        }
    }

    private int nextStepId()
    {
        // Starts at 0, so the first step of an empty workflow gets id 1; ids 1, 2 and 5 give 6.
        // Once the step with the highest id is deleted, that id can be given out again.
        int max = 0;
        for (Iterator it = steps.values().iterator(); it.hasNext();)
        {
            max = Math.max(max, ((IWorkflowStep) it.next()).getId());
        }
        return max + 1;
    }

    public String getDefaultScriptForStep()
    {
        return "// script of the workflow step " + "\n"
            + "function IN(colArea, entries) {\n}\n\n"
            + "function OUT(colArea, entries) {\n}\n\n"
            + "function TIMEOUT(colArea, entries) {\n}\n";
    }

    public ArrayList getUnionOfAllNodes() throws AustinException
    {
        // Collects, in step order and then collection order, the nodes of every attribute
        // collection of every step.
        ArrayList nodes = new ArrayList();
        HashSet seen = new HashSet();
        for (Iterator it = steps.values().iterator(); it.hasNext();)
        {
            ArrayList groups = ((IWorkflowStep) it.next()).getAttributeGroups();
            for (int i = 0; groups != null && i < groups.size(); i++)
            {
                // Each member pair is {spec id, node id}, as used below.
                int[][] members = WorkflowMgr.getAttrGroupNodes(ctx, attrGroupId(groups.get(i)));
                for (int j = 0; j < members.length; j++)
                {
                    // Nodes are deduplicated by node id across all steps and collections; an id is
                    // marked as seen even when its spec or node is not found.
                    if (!seen.add(Integer.valueOf(members[j][1])))
                    {
                        continue;
                    }
                    ISpec spec = ctx.getCatalogMgr().getSpecById(members[j][0]);
                    INode node = (spec == null) ? null : spec.getINode(members[j][1]);
                    if (node != null)
                    {
                        nodes.add(node);
                    }
                }
            }
        }
        return nodes;
    }

    public boolean hasCollaborationAreas() throws AustinException
    {
        // A workflow not yet stored has no areas, so no query is made.
        if (id == -1)
        {
            return false;
        }
        try
        {
            return GenWflCoaCollaborationAreaTable.getByWflId(ctx, id).length > 0;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Whether any collaboration area of the workflow holds entries. */
    public boolean hasCollaborationAreaEntries() throws AustinException
    {
        if (id == -1)
        {
            return false;
        }
        try
        {
            common.gendb.GenWflCoaCollaborationArea[] areas = GenWflCoaCollaborationAreaTable.getByWflId(ctx, id);
            for (int i = 0; i < areas.length; i++)
            {
                // Stops at the first area that holds at least one entry.
                if (common.gendb.GenWflCaeColAreaEntryTable.countByColArea(ctx, areas[i].getId()) > 0)
                {
                    return true;
                }
            }
            return false;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public String getGUIString()
    {
        return guiHtml;
    }

    /** Keeps the graph and, for a saved workflow, writes it at once (the graph editor saves on its own). */
    public void setGUIString(String html) throws AustinException
    {
        // The stored row is rewritten with its own stored name, description, container type and
        // group, so only the graph changes there. In-memory edits of those fields stay unsaved,
        // and dirty is not touched. When there is no stored row, only memory changes.
        guiHtml = html;
        if (id != -1)
        {
            try
            {
                GenWflWfdWorkflowDef row = GenWflWfdWorkflowDefTable.getById(ctx, id);
                if (row != null)
                {
                    GenWflWfdWorkflowDefTable.update(ctx, new GenWflWfdWorkflowDef(id, row.getCompanyId(),
                        row.getName(), row.getDesc(), row.getContainerType(), row.getObjectGroupId(), html));
                }
            }
            catch (SQLException e)
            {
                throw new AustinException(e);
            }
        }
    }

    public boolean toDB(int mode) throws AustinException
    {
        try
        {
            GenWflWfdWorkflowDef row;
            if (id == -1)
            {
                // The id is set only after the insert succeeds, so a failed insert leaves the
                // workflow new.
                int newId = GenWflWfdWorkflowDefTable.getSequence(ctx);
                row = new GenWflWfdWorkflowDef(newId, ctx.getCompanyId(), name, desc, containerType, objectGroupId,
                    guiHtml);
                GenWflWfdWorkflowDefTable.insert(ctx, row);
                id = newId;
            }
            else
            {
                row = new GenWflWfdWorkflowDef(id, ctx.getCompanyId(), name, desc, containerType, objectGroupId,
                    guiHtml);
                GenWflWfdWorkflowDefTable.update(ctx, row);
            }
            // All stored step rows of the workflow are deleted and every step in memory is written
            // again, so steps removed in memory also leave the step table.
            GenWflWfsWorkflowStepTable.deleteByWflId(ctx, id);
            for (Iterator it = steps.values().iterator(); it.hasNext();)
            {
                writeStep((IWorkflowStep) it.next());
            }
            dirty = false;
            return true;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private void writeStep(IWorkflowStep s) throws SQLException
    {
        WorkflowDeadline d = s.getDeadline();
        // A step with no deadline or no deadline type is stored with a null type, a null date and
        // duration 0, which fromDB reads back as an empty deadline.
        String deadlineType = (d == null || d.getType() == null) ? null : d.getType().db;
        Date date = (deadlineType == null) ? null : d.getDate();
        long duration = (deadlineType == null) ? 0 : d.getDuration();
        GenWflWfsWorkflowStepTable.insert(ctx, new GenWflWfsWorkflowStep(id, s.getId(), s.getName(), s.getDesc(),
            s.getStepType().db, s.getScriptPath(), s.getEntryNotifications(), s.getDeadlineNotifications(),
            s.getAddEntriesFlag(), s.getRecategorizeFlag(), s.getReserveEntriesFlag(), deadlineType, date, duration));
        for (Iterator it = s.getExitValues().iterator(); it.hasNext();)
        {
            String exitValue = (String) it.next();
            Set next = s.getNextStepsForExitValue(exitValue);
            // An exit value with no next step still needs a row, or fromDB would lose that exit
            // value.
            if (next.isEmpty())
            {
                GenWflWfsWorkflowStepTable.insertDetail(ctx,
                    new GenWflWsdStepDetail(id, s.getId(), EXIT, 0, exitValue, null));
            }
            for (Iterator n = next.iterator(); n.hasNext();)
            {
                GenWflWfsWorkflowStepTable.insertDetail(ctx,
                    new GenWflWsdStepDetail(id, s.getId(), EXIT, 0, exitValue, (String) n.next()));
            }
        }
        ArrayList performers = s.getPerformers();
        for (int i = 0; performers != null && i < performers.size(); i++)
        {
            WorkflowPerformer p = (WorkflowPerformer) performers.get(i);
            GenWflWfsWorkflowStepTable.insertDetail(ctx,
                new GenWflWsdStepDetail(id, s.getId(), p.getType().db, p.getId(), p.getName(), null));
        }
        ArrayList groups = s.getAttributeGroups();
        for (int i = 0; groups != null && i < groups.size(); i++)
        {
            Object g = groups.get(i);
            // Elements of any other type are skipped.
            if (g instanceof Integer || g instanceof AttrGroup)
            {
                GenWflWfsWorkflowStepTable.insertDetail(ctx,
                    new GenWflWsdStepDetail(id, s.getId(), ATTR_GROUP, attrGroupId(g), null, null));
            }
        }
    }
}
