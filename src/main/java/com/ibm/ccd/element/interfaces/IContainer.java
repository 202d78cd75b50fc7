package com.ibm.ccd.element.interfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.enum_.gen.ContainerTypeEnum;

/** A container of entries: a catalog or a hierarchy. */
public interface IContainer extends IUnique
{
    int getObjectGroupId();

    ContainerTypeEnum getContainerType();

    ArrayList getAttributeValues(String name);

    HashMap getAttributes();

    boolean isSystemAttribute(String name);

    boolean isCollaborationArea();

    INode getDisplayAttribute();

    void setDisplayAttributeId(String nodeId);

    String[] getScriptNames();

    /** The kind of container, as the caches of views name it. */
    ContainerTypeEnum getTypeEnum();

    /** The primary spec's value and grouping nodes (INode), in tree order. */
    List getOrderedPrimaryAttributeAndGroupingNodes();

    /** The secondary specs' value and grouping nodes (INode), in tree order. */
    List getOrderedSecondaryAttributeAndGroupingNodes();

    /** The collaboration areas built on the container (none until workflows are there). */
    com.ibm.ccd.workflow.interfaces.ICollaborationArea[] getCollaborationAreas();

    /** Sets the display attribute (none: the primary key displays). */
    void setDisplayAttribute(INode node);
}
