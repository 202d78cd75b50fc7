package com.ibm.ccd.workflow.interfaces;

import common.error.AustinException;

/**
 * A collaboration area: a container where the entries of a catalog or hierarchy go through a
 * workflow. Here its id, name and workflow, as the pages that list the areas using a container
 * and the workflow graph show them; the collaboration-area part adds the rest.
 */
public interface ICollaborationArea
{
    int getId();

    String getName();

    /** The workflow the area's entries go through. */
    IWorkflow getWorkflow() throws AustinException;
}
