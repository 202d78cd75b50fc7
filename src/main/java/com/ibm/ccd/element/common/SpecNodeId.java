/*
 * Holds a spec id and a node id as an immutable, serializable value; equality compares both ids,
 * so instances can key hash maps and sets.
 */
package com.ibm.ccd.element.common;

import java.io.Serializable;

/** A spec node named by its spec's id and its own id. */
public class SpecNodeId implements Serializable
{
    private final int specId;
    private final int nodeId;

    public SpecNodeId(int specId, int nodeId)
    {
        this.specId = specId;
        this.nodeId = nodeId;
    }

    public int getSpecId()
    {
        return specId;
    }

    public int getNodeId()
    {
        return nodeId;
    }

    public boolean equals(Object o)
    {
        return o instanceof SpecNodeId && ((SpecNodeId) o).specId == specId && ((SpecNodeId) o).nodeId == nodeId;
    }

    public int hashCode()
    {
        // Example: spec 2, node 5 gives 2*31+5 = 67; large ids only wrap around in int arithmetic.
        return specId * 31 + nodeId;
    }

    public String toString()
    {
        return specId + "/" + nodeId;
    }
}
