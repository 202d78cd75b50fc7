package com.ibm.ccd.element.common;

import java.util.ArrayList;

import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.enum_.gen.BasicTypeEnum;
import common.util.ArraySet;
import common.util.StringUtils;

/** The base of the entries of containers (items, categories); the parts that write them fill it in. */
public abstract class AbstractEntry implements IEntry
{
    /**
     * The attributes (EntryNode) of the spec, in its order, that the entry or the other entry
     * (which may be null) has a value for; the other entry's values are found by the nodes' paths.
     */
    public static ArraySet unionOfAttributes(ISpec spec, IEntry entry, IEntry other)
    {
        ArraySet union = new ArraySet();
        if (spec == null)
        {
            return union;
        }
        ArrayList ids = spec.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            INode node = spec.getINode(StringUtils.checkInt(String.valueOf(ids.get(i)), -1));
            if (node == null)
            {
                continue;
            }
            String path = node.getPath();
            if (entry.getAttributeValueUsingPath(path) != null || (other != null && other.getAttributeValueUsingPath(path) != null))
            {
                union.add(new EntryNode(node));
            }
        }
        return union;
    }

    /** Whether a value is required for the node: its MIN_OCCURRENCE is 1 or more. */
    public static boolean isRequired(INode node)
    {
        return StringUtils.checkInt(node.getAttributeValue("MIN_OCCURRENCE"), 0) > 0;
    }

    /**
     * Why the value (as entered, "" for none) does not fit the node, or null when it does: a
     * required node needs a value, an integer or number node a value of its type.
     */
    public static String checkValue(INode node, String value)
    {
        if (value == null || value.length() == 0)
        {
            return isRequired(node) ? "a value is required" : null;
        }
        BasicTypeEnum type = node.getAttrType();
        try
        {
            if (type == BasicTypeEnum.INTEGER_ENUM)
            {
                Long.parseLong(value.trim());
            }
            else if (type == BasicTypeEnum.NUMBER_ENUM)
            {
                Double.parseDouble(value.trim());
            }
        }
        catch (NumberFormatException e)
        {
            return "\"" + value + "\" is not a valid " + (type == BasicTypeEnum.INTEGER_ENUM ? "integer" : "number");
        }
        return null;
    }
}
