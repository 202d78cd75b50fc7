package com.ibm.ccd.workflow.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;

import common.context.AustinContext;
import common.enum_.gen.CategoryTreeTypeEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.SaveEventTypeEnum;
import common.enum_.gen.WorkflowDeadlineTypeEnum;
import common.enum_.gen.WorkflowPerformerTypeEnum;
import common.enum_.gen.WorkflowStepExitValueEnum;
import common.enum_.gen.WorkflowStepTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgIcmItemCategoryMap;
import common.gendb.GenCtgIcmItemCategoryMapTable;
import common.gendb.GenCtgItaItemAttributes;
import common.gendb.GenCtgItaItemAttributesTable;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.gendb.GenTable;
import common.gendb.GenWflCaeColAreaEntry;
import common.gendb.GenWflCaeColAreaEntryTable;
import common.gendb.GenWflCoaCollaborationArea;
import common.gendb.GenWflCoaCollaborationAreaTable;
import common.gendb.GenWflCehCollEntryHistoryTable;
import common.util.StringUtils;

/**
 * A collaboration area (a row of twfl_coa_collaboration_area with its administrators) and the
 * work on its entries: checking an item of the source catalog out into the area's own catalog
 * (into the Initial step), saving a performer's changes to the copy, recording the exit value a
 * performer chose, and what the workflow engine does with it: moving the entry to the next step,
 * checking the copy back into the source catalog at a Success step, dropping it at a Failure step.
 * Every event goes into the entry's history (ColAreaHistory).
 */
public class CollaborationArea implements ICollaborationArea, IUnique, INamed
{
    /** The history events. */
    public static final String EVENT_CHECK_OUT = "CHECK_OUT";
    public static final String EVENT_MODIFY = "MODIFY";
    public static final String EVENT_EXIT_STEP = "EXIT_STEP";
    public static final String EVENT_ENTER_STEP = "ENTER_STEP";
    public static final String EVENT_CHECK_IN = "CHECK_IN";
    public static final String EVENT_DROP = "DROP";
    public static final String EVENT_ERROR = "ERROR";

    private final transient AustinContext ctx;
    private int id = -1;
    private String name;
    private String desc;
    private int wflId = -1;
    private String containerType;
    private int srcContainerId = -1;
    private int containerId = -1;
    private int objectGroupId = -1;
    private boolean delOnExit;
    private boolean addEntries;
    private WorkflowDeadline deadline;
    /** The administrators (WorkflowPerformer); null until read. */
    private ArrayList admins;

    /** A new area of the workflow on the source container, not yet stored. */
    CollaborationArea(AustinContext ctx, String name, IWorkflow workflow, IContainer srcContainer)
    {
        this.ctx = ctx;
        this.name = name;
        setWorkflow(workflow);
        setSrcContainer(srcContainer);
        this.admins = new ArrayList();
    }

    CollaborationArea(AustinContext ctx, GenWflCoaCollaborationArea row)
    {
        this.ctx = ctx;
        read(row);
    }

    private void read(GenWflCoaCollaborationArea row)
    {
        id = row.getId();
        name = row.getName();
        desc = row.getDesc();
        wflId = row.getWflId();
        containerType = row.getContainerType();
        srcContainerId = row.getSrcContainerId();
        containerId = row.getContainerId();
        objectGroupId = row.getObjectGroupId();
        delOnExit = row.getDelOnExit();
        addEntries = row.getAddEntries();
        deadline = null;
        if (row.getDeadlineType() != null)
        {
            deadline = new WorkflowDeadline(WorkflowDeadlineTypeEnum.DATE_ENUM.db.equals(row.getDeadlineType())
                ? WorkflowDeadlineTypeEnum.DATE_ENUM : WorkflowDeadlineTypeEnum.DURATION_ENUM);
            deadline.setDate(row.getDeadlineDate());
            deadline.setDuration(row.getDeadlineDuration());
        }
        admins = null;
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
        if (name != null && name.length() > 0)
        {
            this.name = name;
        }
    }

    /** As a named object, an area's type is the type of its containers (a ContainerTypeEnum's stored name). */
    public String getType()
    {
        return containerType;
    }

    public String getDesc()
    {
        return (desc == null) ? "" : desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public IWorkflow getWorkflow() throws AustinException
    {
        return new WorkflowMgr(ctx).getWorkflowById(wflId);
    }

    public void setWorkflow(IWorkflow workflow)
    {
        if (workflow != null)
        {
            wflId = workflow.getId();
            containerType = workflow.getContainerType();
        }
    }

    public IContainer getSrcContainer() throws AustinException
    {
        return container(srcContainerId);
    }

    public void setSrcContainer(IContainer container)
    {
        if (container != null)
        {
            srcContainerId = container.getId();
        }
    }

    public IContainer getContainer() throws AustinException
    {
        return container(containerId);
    }

    private IContainer container(int containerId) throws AustinException
    {
        if (containerId <= 0)
        {
            return null;
        }
        return ctx.getCatalogMgr().getContainerByIdType(containerId,
            isContainerTypeCatalog() ? ContainerTypeEnum.CATALOG_ENUM : ContainerTypeEnum.CATEGORY_TREE_ENUM);
    }

    public boolean isContainerTypeCatalog()
    {
        return !ContainerTypeEnum.CATEGORY_TREE_ENUM.db.equals(containerType);
    }

    /** The id of the source catalog or hierarchy. */
    public int getSrcContainerId()
    {
        return srcContainerId;
    }

    /** The id of the area's own catalog or hierarchy. */
    public int getContainerId()
    {
        return containerId;
    }

    public boolean getAddEntriesAllowedFlag()
    {
        return addEntries;
    }

    public boolean getDeleteOnExitFlag()
    {
        return delOnExit;
    }

    public void setDeleteOnExitFlag(boolean delete)
    {
        delOnExit = delete;
    }

    public ArrayList getAdminPerformers() throws AustinException
    {
        if (admins == null)
        {
            admins = new ArrayList();
            try
            {
                String[][] rows = GenWflCoaCollaborationAreaTable.getAdmins(ctx, id);
                for (int i = 0; i < rows.length; i++)
                {
                    WorkflowPerformerTypeEnum type = WorkflowPerformerTypeEnum.USER_ENUM.db.equals(rows[i][0])
                        ? WorkflowPerformerTypeEnum.USER_ENUM : WorkflowPerformerTypeEnum.ROLE_ENUM;
                    admins.add(new WorkflowPerformer(ctx, Integer.parseInt(rows[i][1]), rows[i][2], type));
                }
            }
            catch (SQLException e)
            {
                throw new AustinException(e);
            }
        }
        return admins;
    }

    public void setAdminPerformers(ArrayList performers, WorkflowPerformerTypeEnum type) throws AustinException
    {
        ArrayList kept = new ArrayList();
        for (Iterator it = getAdminPerformers().iterator(); it.hasNext();)
        {
            WorkflowPerformer p = (WorkflowPerformer) it.next();
            if (p.getType() != type)
            {
                kept.add(p);
            }
        }
        for (int i = 0; performers != null && i < performers.size(); i++)
        {
            WorkflowPerformer p = (WorkflowPerformer) performers.get(i);
            if (p.getType() == type)
            {
                kept.add(p);
            }
        }
        admins = kept;
    }

    public WorkflowDeadline getDeadline()
    {
        return deadline;
    }

    public void setDeadline(WorkflowDeadline deadline)
    {
        this.deadline = deadline;
    }

    public int getObjectGroupId()
    {
        return objectGroupId;
    }

    public void setObjectGroupId(int objectGroupId)
    {
        if (objectGroupId > 0)
        {
            this.objectGroupId = objectGroupId;
        }
    }

    public boolean hasEntries() throws AustinException
    {
        try
        {
            return id >= 0 && GenWflCaeColAreaEntryTable.countByColArea(ctx, id) > 0;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public boolean isUserAdmin(String username) throws AustinException
    {
        try
        {
            GenSecScuUser user = GenSecScuUserTable.getByName(ctx, ctx.getCompanyId(), username);
            return user != null && isAdmin(user.getUserId());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Whether the user of the id is an administrator of the area, himself or by one of his roles. */
    public boolean isAdmin(int userId) throws AustinException
    {
        return isOneOf(ctx, getAdminPerformers(), userId);
    }

    /** Whether the user of the id is one of the performers (WorkflowPerformer), himself or by one of his roles. */
    static boolean isOneOf(AustinContext ctx, ArrayList performers, int userId) throws AustinException
    {
        try
        {
            GenSecRolRole[] roles = null;
            for (int i = 0; performers != null && i < performers.size(); i++)
            {
                WorkflowPerformer p = (WorkflowPerformer) performers.get(i);
                if (p.getType() == WorkflowPerformerTypeEnum.USER_ENUM)
                {
                    if (p.getId() == userId)
                    {
                        return true;
                    }
                    continue;
                }
                if (roles == null)
                {
                    roles = ctx.getSecurityContext().getRolesForUser(userId, ctx.getCompanyId());
                }
                for (int j = 0; j < roles.length; j++)
                {
                    if (roles[j].getRoleId() == p.getId())
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Whether the user of the id may work on the entries of the step: one of its performers, or an administrator of the area. */
    public boolean isPerformer(IWorkflowStep step, int userId) throws AustinException
    {
        return isAdmin(userId) || isOneOf(ctx, step.getPerformers(), userId);
    }

    public void refresh() throws AustinException
    {
        try
        {
            GenWflCoaCollaborationArea row = GenWflCoaCollaborationAreaTable.getById(ctx, id);
            if (row != null)
            {
                read(row);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public boolean toDB(int mode) throws AustinException
    {
        try
        {
            if (wflId < 0 || srcContainerId <= 0 || name == null || name.length() == 0)
            {
                throw new AustinException("A collaboration area needs a name, a workflow and a container");
            }
            if (objectGroupId < 0)
            {
                objectGroupId = ctx.getSecurityContext().getDefaultObjectGroupId();
            }
            if (id < 0)
            {
                containerId = newContainer();
                id = GenTable.nextId(ctx, "seq_wfl_coa");
                GenWflCoaCollaborationAreaTable.insert(ctx, row());
            }
            else
            {
                GenWflCoaCollaborationAreaTable.update(ctx, row());
            }
            writeAdmins(WorkflowPerformerTypeEnum.USER_ENUM);
            writeAdmins(WorkflowPerformerTypeEnum.ROLE_ENUM);
            WorkflowMgr.clearCollaborationAreaCache();
            return true;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private GenWflCoaCollaborationArea row()
    {
        String deadlineType = (deadline == null || deadline.getType() == null) ? null : deadline.getType().db;
        return new GenWflCoaCollaborationArea(id, ctx.getCompanyId(), name, wflId, desc, containerType, srcContainerId,
            containerId, objectGroupId, delOnExit, addEntries, deadlineType,
            (deadlineType == null) ? null : deadline.getDate(), (deadlineType == null) ? 0 : deadline.getDuration());
    }

    private void writeAdmins(WorkflowPerformerTypeEnum type) throws SQLException, AustinException
    {
        ArrayList ids = new ArrayList();
        ArrayList names = new ArrayList();
        for (Iterator it = getAdminPerformers().iterator(); it.hasNext();)
        {
            WorkflowPerformer p = (WorkflowPerformer) it.next();
            if (p.getType() == type)
            {
                ids.add(Integer.valueOf(p.getId()));
                names.add(p.getName());
            }
        }
        int[] refIds = new int[ids.size()];
        for (int i = 0; i < refIds.length; i++)
        {
            refIds[i] = ((Integer) ids.get(i)).intValue();
        }
        GenWflCoaCollaborationAreaTable.setAdmins(ctx, id, type.db, refIds, (String[]) names.toArray(new String[0]));
    }

    /**
     * Makes the area's own container, of the area's name: for a catalog a catalog on the source's
     * spec and primary hierarchy, for a hierarchy a hierarchy on the source's spec.
     */
    private int newContainer() throws AustinException
    {
        IContainer src = getSrcContainer();
        if (src == null)
        {
            throw new AustinException("The collaboration area's container " + srcContainerId + " is not there");
        }
        if (isContainerTypeCatalog())
        {
            ICatalog source = (ICatalog) src;
            ICatalog own = ctx.getCatalogMgr().newCatalog();
            own.setName(name);
            own.setSpec(source.getSpec());
            own.setPrimaryCategoryTree(source.getPrimaryCategoryTree());
            own.setObjectGroupId(objectGroupId);
            own.toDB(0);
            return own.getId();
        }
        ICategoryTree source = (ICategoryTree) src;
        ICategoryTree own = ctx.getCatalogMgr().newCategoryTree();
        own.setName(name);
        own.setCategoryTreeTypeEnum(CategoryTreeTypeEnum.CATEGORY_TREE_ENUM);
        own.setObjectGroupId(objectGroupId);
        own.setSpec(source.getSpec());
        own.setNewRootCategory();
        ArrayList errors = new ArrayList();
        own.toDB(0, errors, SaveEventTypeEnum.OTHER_ENUM);
        if (!errors.isEmpty())
        {
            throw new AustinException(StringUtils.formatErrors(errors));
        }
        return own.getId();
    }

    /** Deletes the area: its entries leave it unchanged (the copies go), then its history, its own container and the area. */
    public void delete() throws AustinException
    {
        try
        {
            GenWflCaeColAreaEntry[] entries = getEntries();
            for (int i = 0; i < entries.length; i++)
            {
                removeCopy(entries[i].getItemId());
            }
            GenWflCaeColAreaEntryTable.deleteByColArea(ctx, id);
            GenWflCehCollEntryHistoryTable.deleteByColArea(ctx, ctx.getCompanyId(), name);
            GenWflCoaCollaborationAreaTable.delete(ctx, id);
            if (containerId > 0)
            {
                if (isContainerTypeCatalog())
                {
                    ctx.getCatalogMgr().deleteCatalog(containerId);
                }
                else
                {
                    ctx.getCatalogMgr().deleteCategoryTree(containerId);
                }
            }
            WorkflowMgr.clearCollaborationAreaCache();
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The area's entries, by step and primary key. */
    public GenWflCaeColAreaEntry[] getEntries() throws AustinException
    {
        try
        {
            return GenWflCaeColAreaEntryTable.getByColArea(ctx, id);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The area's entries in the step, by primary key. */
    public GenWflCaeColAreaEntry[] getEntries(String stepName) throws AustinException
    {
        try
        {
            return GenWflCaeColAreaEntryTable.getByStep(ctx, id, stepName);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The area's entry of the id in its own container, or null. */
    public GenWflCaeColAreaEntry getEntry(int itemId) throws AustinException
    {
        try
        {
            return GenWflCaeColAreaEntryTable.get(ctx, id, itemId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The step of the workflow of the type (the first one), or null. */
    static IWorkflowStep stepOfType(IWorkflow workflow, WorkflowStepTypeEnum type)
    {
        for (Iterator it = workflow.getSteps().values().iterator(); it.hasNext();)
        {
            IWorkflowStep step = (IWorkflowStep) it.next();
            if (step.getStepType() == type)
            {
                return step;
            }
        }
        return null;
    }

    /**
     * Checks the item of the source catalog out into the area: a copy of it (values and
     * categories) goes into the area's catalog and into the Initial step, which the workflow
     * engine leaves with its exit value. Returns the copy's id; AustinException when the item is
     * not in the source catalog or is in the area already.
     */
    public int checkOut(int srcItemId) throws AustinException
    {
        if (!isContainerTypeCatalog())
        {
            throw new AustinException("Only items are checked out here: the area " + name + " works on a hierarchy");
        }
        try
        {
            GenCtgItmItem src = GenCtgItmItemTable.getById(ctx, srcItemId);
            if (src == null || src.getCatalogId() != srcContainerId)
            {
                throw new AustinException("The item " + srcItemId + " is not in the catalog of the area " + name);
            }
            if (GenWflCaeColAreaEntryTable.getBySrc(ctx, id, srcItemId) != null)
            {
                throw new AustinException("The item " + src.getPrimaryKey() + " is in the area " + name + " already");
            }
            IWorkflow workflow = getWorkflow();
            IWorkflowStep initial = stepOfType(workflow, WorkflowStepTypeEnum.INITIAL_ENUM);
            int version = GenTable.nextId(ctx, "seq_ctg_ver");
            int copy = GenTable.nextId(ctx, "seq_ctg_itm");
            GenCtgItmItemTable.insert(ctx, new GenCtgItmItem(copy, ctx.getCompanyId(), containerId, src.getPrimaryKey(), version));
            writeValues(copy, containerId, readValues(srcItemId), version);
            GenCtgIcmItemCategoryMap[] maps = GenCtgIcmItemCategoryMapTable.getByItem(ctx, srcItemId);
            for (int i = 0; i < maps.length; i++)
            {
                GenCtgIcmItemCategoryMapTable.insert(ctx, new GenCtgIcmItemCategoryMap(ctx.getCompanyId(), containerId, copy,
                    maps[i].getCategoryTreeId(), maps[i].getCategoryId(), version));
            }
            String stepName = (initial == null) ? WorkflowStepTypeEnum.INITIAL_ENUM.str : initial.getName();
            GenWflCaeColAreaEntryTable.insert(ctx, new GenWflCaeColAreaEntry(id, copy, srcItemId, src.getPrimaryKey(),
                stepName, new Date()));
            ColAreaHistory.record(ctx, this, workflow, src.getPrimaryKey(), stepName, userName(), EVENT_CHECK_OUT, null);
            GenWflCaeColAreaEntryTable.setExitValue(ctx, id, copy, stepName, WorkflowStepExitValueEnum.SUCCESS_ENUM.db,
                userId(), null);
            return copy;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The values of the current rows of the item, by node id. */
    Map readValues(int itemId) throws SQLException
    {
        LinkedHashMap values = new LinkedHashMap();
        GenCtgItaItemAttributes[] rows = GenCtgItaItemAttributesTable.getByItem(ctx, itemId);
        for (int i = 0; i < rows.length; i++)
        {
            values.put(Integer.valueOf(rows[i].getNodeId()), rows[i].getValue());
        }
        return values;
    }

    /** Writes the values (by node id) as the item's current values, from the version on. */
    private void writeValues(int itemId, int catalogId, Map values, int version) throws SQLException
    {
        GenCtgItaItemAttributesTable.endCurrent(ctx, itemId, version);
        for (Iterator it = values.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            String value = (String) e.getValue();
            if (value != null && value.length() > 0)
            {
                GenCtgItaItemAttributesTable.insert(ctx, new GenCtgItaItemAttributes(ctx.getCompanyId(), catalogId, itemId,
                    ((Integer) e.getKey()).intValue(), value, version));
            }
        }
    }

    /** The current values of the area's copy of an entry, by node id. */
    public Map getEntryValues(int itemId) throws AustinException
    {
        try
        {
            return readValues(itemId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Saves a performer's changes (values by node id; the nodes not given keep their values) to
     * the area's copy of the entry in the step, and records the differences in its history.
     * Returns the number of values changed.
     */
    public int saveEntryValues(GenWflCaeColAreaEntry entry, Map changes) throws AustinException
    {
        try
        {
            Map old = readValues(entry.getItemId());
            Map values = new LinkedHashMap(old);
            StringBuffer diffs = new StringBuffer("<Differences>");
            int changed = 0;
            ISpec spec = ((ICatalog) getContainer()).getSpec();
            for (Iterator it = changes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                String before = StringUtils.checkString((String) old.get(e.getKey()), "");
                String after = StringUtils.checkString((String) e.getValue(), "");
                if (before.equals(after))
                {
                    continue;
                }
                values.put(e.getKey(), after);
                INode node = (spec == null) ? null : spec.getINode(((Integer) e.getKey()).intValue());
                diffs.append("<Node><Path>").append(StringUtils.escapeForHTML((node == null) ? String.valueOf(e.getKey()) : node.getPath()))
                    .append("</Path><OldValue>").append(StringUtils.escapeForHTML(before)).append("</OldValue><NewValue>")
                    .append(StringUtils.escapeForHTML(after)).append("</NewValue></Node>");
                changed++;
            }
            diffs.append("</Differences>");
            if (changed > 0)
            {
                writeValues(entry.getItemId(), containerId, values, GenTable.nextId(ctx, "seq_ctg_ver"));
                Map data = new LinkedHashMap();
                data.put(ColAreaHistory.ENTRY_DIFFERENCES, diffs.toString());
                ColAreaHistory.record(ctx, this, getWorkflow(), entry.getPrimaryKey(), entry.getStepName(), userName(),
                    EVENT_MODIFY, data);
            }
            return changed;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Records the exit value the user chose for the entry in its step (the workflow engine then
     * moves it on); false when the step has no such exit value or one is chosen already.
     */
    public boolean chooseExitValue(GenWflCaeColAreaEntry entry, String exitValue, String comment) throws AustinException
    {
        IWorkflowStep step = getWorkflow().getStep(entry.getStepName());
        if (step == null || !step.getExitValues().contains(exitValue))
        {
            return false;
        }
        try
        {
            return GenWflCaeColAreaEntryTable.setExitValue(ctx, id, entry.getItemId(), entry.getStepName(), exitValue,
                userId(), comment);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * The workflow engine's move of an entry whose exit value is chosen: it leaves its step for
     * the step the exit value leads to; at a Success step it is checked back into the source
     * catalog, at a Failure step its copy is dropped; other steps keep it until a performer
     * chooses its exit value there. An exit value that leads nowhere leaves the entry in its step.
     */
    void advance(GenWflCaeColAreaEntry entry) throws AustinException, SQLException
    {
        IWorkflow workflow = getWorkflow();
        IWorkflowStep step = (workflow == null) ? null : workflow.getStep(entry.getStepName());
        Set next = (step == null) ? null : step.getNextStepsForExitValue(entry.getExitValue());
        IWorkflowStep target = (next == null || next.isEmpty()) ? null : workflow.getStep((String) next.iterator().next());
        String user = userName(entry.getExitUserId());
        Map data = new LinkedHashMap();
        data.put(ColAreaHistory.EXIT_VALUE, entry.getExitValue());
        if (entry.getComment() != null && entry.getComment().length() > 0)
        {
            data.put(ColAreaHistory.COMMENT, entry.getComment());
        }
        if (target == null)
        {
            data.put(ColAreaHistory.COMMENT, "The exit value " + entry.getExitValue() + " leads to no step");
            ColAreaHistory.record(ctx, this, workflow, entry.getPrimaryKey(), entry.getStepName(), user, EVENT_ERROR, data);
            GenWflCaeColAreaEntryTable.moveToStep(ctx, id, entry.getItemId(), entry.getStepName(), entry.getEntered());
            return;
        }
        ColAreaHistory.record(ctx, this, workflow, entry.getPrimaryKey(), entry.getStepName(), user, EVENT_EXIT_STEP, data);
        if (target.getStepType() == WorkflowStepTypeEnum.SUCCESS_ENUM)
        {
            checkIn(entry);
            ColAreaHistory.record(ctx, this, workflow, entry.getPrimaryKey(), target.getName(), user, EVENT_CHECK_IN, null);
        }
        else if (target.getStepType() == WorkflowStepTypeEnum.FAILURE_ENUM)
        {
            removeCopy(entry.getItemId());
            GenWflCaeColAreaEntryTable.delete(ctx, id, entry.getItemId());
            ColAreaHistory.record(ctx, this, workflow, entry.getPrimaryKey(), target.getName(), user, EVENT_DROP, null);
        }
        else
        {
            GenWflCaeColAreaEntryTable.moveToStep(ctx, id, entry.getItemId(), target.getName(), new Date());
            ColAreaHistory.record(ctx, this, workflow, entry.getPrimaryKey(), target.getName(), user, EVENT_ENTER_STEP, null);
        }
        if (delOnExit && !hasEntries())
        {
            delete();
        }
    }

    /** Writes the copy's values and categories onto the source item, as its new current rows, and removes the copy from the area. */
    private void checkIn(GenWflCaeColAreaEntry entry) throws SQLException, AustinException
    {
        int src = entry.getSrcItemId();
        GenCtgItmItem srcRow = GenCtgItmItemTable.getById(ctx, src);
        if (srcRow != null)
        {
            int version = GenTable.nextId(ctx, "seq_ctg_ver");
            writeValues(src, srcRow.getCatalogId(), readValues(entry.getItemId()), version);
            GenCtgIcmItemCategoryMapTable.endCurrent(ctx, src, version);
            GenCtgIcmItemCategoryMap[] maps = GenCtgIcmItemCategoryMapTable.getByItem(ctx, entry.getItemId());
            for (int i = 0; i < maps.length; i++)
            {
                GenCtgIcmItemCategoryMapTable.insert(ctx, new GenCtgIcmItemCategoryMap(ctx.getCompanyId(), srcRow.getCatalogId(),
                    src, maps[i].getCategoryTreeId(), maps[i].getCategoryId(), version));
            }
        }
        removeCopy(entry.getItemId());
        GenWflCaeColAreaEntryTable.delete(ctx, id, entry.getItemId());
    }

    /** Ends the current rows of the area's copy of an entry. */
    private void removeCopy(int itemId) throws SQLException
    {
        int version = GenTable.nextId(ctx, "seq_ctg_ver");
        GenCtgItmItemTable.endCurrent(ctx, itemId, version);
        GenCtgItaItemAttributesTable.endCurrent(ctx, itemId, version);
        GenCtgIcmItemCategoryMapTable.endCurrent(ctx, itemId, version);
    }

    private int userId()
    {
        return ctx.getSecurityContext().getUserId();
    }

    private String userName()
    {
        return ctx.getSecurityContext().getUsername();
    }

    private String userName(int userId) throws SQLException
    {
        GenSecScuUser user = (userId < 0) ? null : GenSecScuUserTable.getById(ctx, userId);
        return (user == null) ? "" : user.getUsername();
    }
}
