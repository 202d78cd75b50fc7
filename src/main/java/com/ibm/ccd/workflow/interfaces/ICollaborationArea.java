package com.ibm.ccd.workflow.interfaces;

/**
 * A collaboration area: a container where the entries of a catalog or hierarchy go through a
 * workflow. Here only its name, as the pages that list the areas using a container show it; the
 * workflow part adds the rest.
 */
public interface ICollaborationArea
{
    String getName();
}
