package com.ibm.ccd.content.controls;

import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.web.webobjects.controls.SelectInputCtrl;

/**
 * A drop-down of the attributes of a spec that hold a value (not the groupings), by path, whose
 * values are the node ids; e.g. to choose a container's display attribute.
 */
public class SingleValueSpecAttributesCtrl extends SelectInputCtrl
{
    /** The control of the spec's attributes under the name; the flag of the callers (true) asks for no more. */
    public SingleValueSpecAttributesCtrl(AustinContext ctx, ISpec spec, String name, boolean flag)
    {
        super(ctx, name);
        List labels = new ArrayList();
        List values = new ArrayList();
        if (spec != null)
        {
            for (Object id : spec.getOrderedAttributeList())
            {
                INode node = spec.getINode(Integer.parseInt((String) id));
                if (node != null && node.getAttrType() != BasicTypeEnum.GROUPING_ENUM)
                {
                    labels.add(node.getPath());
                    values.add(Integer.toString(node.getId()));
                }
            }
        }
        setOptions((String[]) labels.toArray(new String[labels.size()]), (String[]) values.toArray(new String[values.size()]));
    }
}
