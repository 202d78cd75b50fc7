package com.ibm.ccd.element.interfaces;

import java.util.HashMap;

import common.enum_.gen.NodeTypeEnum;

/** A spec node that can be changed; the changes reach the database when its spec is saved. */
public interface IMutableNode extends INode
{
    /**
     * The node's attributes: name to value; a multi-valued attribute (an enumeration) holds a
     * Collection of its values.
     */
    HashMap getAttributes();

    /** Adds a value to a multi-valued attribute; false if the value does not fit the attribute. */
    boolean addToAttributeValues(String name, String value);

    void setNodeType(NodeTypeEnum type);

    void setOrder(int order);

    /** Moves the node before its previous sibling; false if it is the first. */
    boolean moveUp();

    /** Moves the node after its next sibling; false if it is the last. */
    boolean moveDown();

    /** Moves the node just before the other node, under the other node's parent. */
    boolean moveBefore(IMutableNode other);
}
