package com.ibm.ccd.element.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import common.enum_.gen.ContainerTypeEnum;

/** A container of entries: a catalog or a hierarchy. */
public interface IContainer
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
}
