package com.ibm.ccd.content.common;

import java.util.ArrayList;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;

/** Helpers of the view and access privilege pages. */
public class CtgViewUtils
{
    private CtgViewUtils()
    {
    }

    /**
     * The attributes of the hierarchy's spec as options of a list: their paths (first row) and
     * node ids (second row), in the spec's order. The three flags are taken as the callers pass
     * them; the attributes of a hierarchy are those of its one spec whatever they say.
     */
    public static String[][] getSelectOptionsTextValues(AustinContext ctx, ICategoryTree tree, boolean flag1, boolean flag2, boolean flag3)
    {
        ISpec spec = tree.getSpec();
        if (spec == null)
        {
            return new String[][] { new String[0], new String[0] };
        }
        ArrayList ids = spec.getOrderedAttributeList();
        String[] texts = new String[ids.size()];
        String[] values = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++)
        {
            values[i] = (String) ids.get(i);
            INode node = spec.getINode(Integer.parseInt(values[i]));
            texts[i] = (node == null) ? values[i] : node.getPath();
        }
        return new String[][] { texts, values };
    }

    /**
     * The attributes of the nodes (INode): a grouping node (one with child nodes) split into the
     * attributes under it, each attribute once, in the order met.
     */
    public static ArrayList splitNodes(ArrayList nodes)
    {
        ArrayList result = new ArrayList();
        java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
        for (Object o : nodes)
        {
            addLeaves((INode) o, result, ids);
        }
        return result;
    }

    private static void addLeaves(INode node, ArrayList result, java.util.Set<Integer> ids)
    {
        java.util.List children = (node instanceof com.ibm.ccd.element.common.SpecNode)
            ? ((com.ibm.ccd.element.common.SpecNode) node).getChildren() : null;
        if (children != null && !children.isEmpty())
        {
            for (Object child : children)
            {
                addLeaves((INode) child, result, ids);
            }
        }
        else if (ids.add(Integer.valueOf(node.getId())))
        {
            result.add(node);
        }
    }
}
