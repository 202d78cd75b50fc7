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
}
