/*
 * Defines two kinds of spec node, the root node with num 0 and a type node with num 1, each with a
 * stored name and a display text.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of spec nodes. */
public class NodeTypeEnum extends Enum
{
    public static final NodeTypeEnum ROOTNODE_ENUM = new NodeTypeEnum(0, "ROOTNODE", "Rootnode");
    public static final NodeTypeEnum TYPE_ENUM = new NodeTypeEnum(1, "TYPE", "Type");

    private static final NodeTypeEnum[] VALUES = {ROOTNODE_ENUM, TYPE_ENUM};

    private NodeTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
