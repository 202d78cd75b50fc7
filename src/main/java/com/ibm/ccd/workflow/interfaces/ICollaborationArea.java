package com.ibm.ccd.workflow.interfaces;

import java.util.ArrayList;

import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.workflow.common.WorkflowDeadline;

import common.enum_.gen.WorkflowPerformerTypeEnum;
import common.error.AustinException;

/**
 * A collaboration area: a container where the entries of a source catalog or hierarchy go
 * through a workflow. The area has its own container (of the workflow's container type) that
 * holds the copies of the entries checked out into it; its administrators are users and roles.
 * Changes stay in the object until toDB writes them.
 */
public interface ICollaborationArea
{
    /** The id, -1 while the area was never saved. */
    int getId();

    String getName();

    void setName(String name);

    String getDesc();

    void setDesc(String desc);

    /** The workflow the area's entries go through. */
    IWorkflow getWorkflow() throws AustinException;

    void setWorkflow(IWorkflow workflow);

    /** The catalog or hierarchy the entries are checked out from and back into. */
    IContainer getSrcContainer() throws AustinException;

    void setSrcContainer(IContainer container);

    /** The area's own catalog or hierarchy, holding the entries while they are in the area. */
    IContainer getContainer() throws AustinException;

    /** Whether the area works on a catalog (else on a hierarchy). */
    boolean isContainerTypeCatalog();

    /** Whether entries may be added in the area's steps. */
    boolean getAddEntriesAllowedFlag();

    /** Whether the area is deleted once its last entry has left it. */
    boolean getDeleteOnExitFlag();

    void setDeleteOnExitFlag(boolean delete);

    /** The administrators (WorkflowPerformer), users and roles. */
    ArrayList getAdminPerformers() throws AustinException;

    /** Replaces the administrators of the type (users or roles) by the WorkflowPerformer list. */
    void setAdminPerformers(ArrayList performers, WorkflowPerformerTypeEnum type) throws AustinException;

    /** The deadline, or null. */
    WorkflowDeadline getDeadline();

    void setDeadline(WorkflowDeadline deadline);

    int getObjectGroupId();

    void setObjectGroupId(int objectGroupId);

    /** Whether any entry is in the area. */
    boolean hasEntries() throws AustinException;

    /** Whether the user of the name is an administrator of the area, himself or by one of his roles. */
    boolean isUserAdmin(String username) throws AustinException;

    /** Reads the area anew from the database, dropping changes not written. */
    void refresh() throws AustinException;

    /** Writes the area (0: a new one, which gets its id and its own container; otherwise its changes); returns whether it was written. */
    boolean toDB(int mode) throws AustinException;
}
