package com.ibm.ccd.element.common;

import java.io.Serializable;

import com.ibm.ccd.element.interfaces.INode;

/** An attribute of an entry: the spec node it follows (the entry's value is the entry's). */
public class EntryNode implements Serializable
{
    private final INode node;

    public EntryNode(INode node)
    {
        this.node = node;
    }

    public INode getNode()
    {
        return node;
    }

    /** The id of the spec node. */
    public int getId()
    {
        return node.getId();
    }

    /** The path of the spec node (the attribute's path). */
    public String getPath()
    {
        return node.getPath();
    }
}
