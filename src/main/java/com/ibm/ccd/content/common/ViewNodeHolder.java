package com.ibm.ccd.content.common;

import java.io.Serializable;

import com.ibm.ccd.element.interfaces.INode;

import common.context.AustinContext;
import common.error.AustinException;

/** An attribute (a node of a spec, by the spec's and the node's id) as a view holds it. */
public class ViewNodeHolder implements Serializable
{
    private final int specId;
    private final int nodeId;

    public ViewNodeHolder(int specId, int nodeId)
    {
        this.specId = specId;
        this.nodeId = nodeId;
    }

    public int getNodeId()
    {
        return nodeId;
    }

    /** The node, or null where its spec no longer has it. */
    public INode getNode(AustinContext ctx) throws AustinException
    {
        com.ibm.ccd.element.interfaces.ISpec spec = ctx.getCatalogMgr().getSpecById(specId);
        return (spec == null) ? null : spec.getINode(nodeId);
    }
}
